package app.di;

import app.resources.AccountService;

import collections.CollectionsKt;

import functions.Function1;

import lang.Unit;

import modules.DefinitionRegistry;
import modules.Module;

import util.core.Intrinsics;
import util.core.Lambda;
import util.core.Reflection;

import app.config.Definition;
import app.config.Definitions;
import app.config.Kind;

/**
 * Supplies the only AccountService definition. AccountRepository in DataModule looks it up, so
 * load this module together with the data module.
 */
final class PushModule extends Lambda implements Function1 {

    public static final PushModule INSTANCE = new PushModule();

    PushModule() {
        super(1);
    }

    public final void invoke(Module module) {
        Intrinsics.checkNotNullParameter(module, "$this$module");
        PushMessageServiceFactory pushServiceFactory = PushMessageServiceFactory.INSTANCE;
        Definitions definitions = Definitions.INSTANCE;
        // Lookups must ask for AccountService, not for the concrete
        // PushNotificationsMessageService.
        DefinitionRegistry.addDefinition(module.definitions(), new Definition(module.rootScope(), Reflection.getOrCreateKotlinClass(AccountService.class), null, pushServiceFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), null, 128, null));
    }

    /**
     * Casts to Module and always returns Unit.INSTANCE.
     */
    @Override
    public Object invoke(Object p1) {
        invoke((Module) p1);
        return Unit.INSTANCE;
    }
}
