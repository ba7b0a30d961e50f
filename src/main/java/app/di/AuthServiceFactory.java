/*
 * Koin definition function that builds the AuthService single for DataModule, which also binds it
 * as UserSession.
 */
package app.di;

import android.content.SharedPreferences;

import com.squareup.moshi.Moshi;

import accounts.persistence.AccountPreferencesStore;
import accounts.persistence.AuthService;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class AuthServiceFactory extends Lambda<AuthService> implements Function2<Scope, DefinitionParameters, AuthService> {

    public static final AuthServiceFactory INSTANCE = new AuthServiceFactory();

    AuthServiceFactory() {
        super(2);
    }

    @Override
    public final AuthService invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Fetches the SharedPreferences and Moshi singles and wraps them in an
        // AccountPreferencesStore, which is all AuthService receives. Koin throws if either type
        // has no loaded definition, so DataModule must keep registering both.
        return new AuthService(new AccountPreferencesStore((SharedPreferences) $this$single.get(Reflection.getOrCreateKotlinClass(SharedPreferences.class), null, null), (Moshi) $this$single.get(Reflection.getOrCreateKotlinClass(Moshi.class), null, null)));
    }
}
