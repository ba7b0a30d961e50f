/*
 * Function that looks up Moshi in the Koin root scope of the given component each time it is
 * invoked, with the stored qualifier and parameters; StandardResponseCallback passes null for both
 * and wraps it in a synchronized lazy, so the lookup happens once, on first use.
 */
package app.api;

import com.squareup.moshi.Moshi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class KoinMoshiProvider extends Lambda<Moshi> implements Function0<Moshi> {
    final KoinComponent component;
    final Qualifier qualifier;
    final Function0 parameters;

    public KoinMoshiProvider(KoinComponent composeComponent, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.component = composeComponent;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Moshi invoke() {
        return (Moshi) this.component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Moshi.class), this.qualifier, this.parameters);
    }
}
