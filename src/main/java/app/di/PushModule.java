/*
 * Declares the push module's content: one AccountService single built by
 * PushMessageServiceFactory. AppModules passes this object to ModuleKt.module with createdAtStart
 * true, and the generic invoke(Object) casts its argument and forwards to invoke(Module).
 */
package app.di;

import app.resources.AccountService;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import org.koin.core.module.ModuleKt;
import org.koin.core.module.Module;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Definitions;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Properties;

final class PushModule extends Lambda implements Function1 {

    public static final PushModule INSTANCE = new PushModule();

    PushModule() {
        super(1);
    }

    public final void invoke(Module module) {
        Intrinsics.checkNotNullParameter(module, "$this$module");
        PushMessageServiceFactory pushServiceFactory = PushMessageServiceFactory.INSTANCE;
        Definitions definitions = Definitions.INSTANCE;
        // Registered on the root scope under AccountService with no qualifier, so lookups must ask
        // for AccountService rather than the concrete class.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(AccountService.class), null, pushServiceFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
    }

    @Override
    public Object invoke(Object p1) {
        // The cast assumes Koin passes a Module. Unit is returned to satisfy Function1.
        invoke((Module) p1);
        return Unit.INSTANCE;
    }
}
