/*
 * Supplies an EmojiRepository on demand. It is a zero-argument Kotlin function, and each invoke
 * asks the owner for its Koin instance, takes that instance's root scope and resolves the
 * EmojiRepository class there. The stored qualifier and parameter function are passed through
 * unchanged.
 */
package app.emoji;

import app.cache.EmojiRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class EmojiDataProvider extends Lambda implements Function0 {
    final KoinComponent owner;
    final Qualifier qualifier;
    final Function0 parameters;

    @Override
    public final Object invoke() {
        Koin koin = this.owner.getKoin();
        return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(EmojiRepository.class), this.qualifier, this.parameters);
    }

    public EmojiDataProvider(KoinComponent owner, Qualifier qualifier, Function0 parameters) {
        // Arity zero matches Function0, the initializer type that LazyKt.lazy takes in
        // EmojiPickerViewModel.
        super(0);
        this.owner = owner;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }
}
