/*
 * Koin definition function for PushModule. It returns a PushNotificationsMessageService typed as
 * AccountService.
 */
package app.di;

import com.zentelor.android.PushNotificationsMessageService;

import app.resources.AccountService;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PushMessageServiceFactory extends Lambda<AccountService> implements Function2<Scope, DefinitionParameters, AccountService> {

    public static final PushMessageServiceFactory INSTANCE = new PushMessageServiceFactory();

    PushMessageServiceFactory() {
        super(2);
    }

    @Override
    public final AccountService invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Built with no inputs. Because PushModule registers it as Kind.Single, one object serves
        // every AccountService lookup.
        return new PushNotificationsMessageService();
    }
}
