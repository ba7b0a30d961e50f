package app.di;

import com.zentelor.android.PushNotificationsMessageService;

import app.resources.AccountService;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Builds the AccountService. It takes nothing from the scope, so it depends on no other
 * definition.
 */
final class PushMessageServiceFactory extends Lambda<AccountService> implements Function2<Scope, ParametersHolder, AccountService> {

    public static final PushMessageServiceFactory INSTANCE = new PushMessageServiceFactory();

    PushMessageServiceFactory() {
        super(2);
    }

    @Override
    public final AccountService invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // The concrete type is PushNotificationsMessageService, returned as AccountService.
        return new PushNotificationsMessageService();
    }
}
