/*
 * Koin definition function that builds the one Moshi instance shared by the network and store
 * singles, with the app's JSON adapters registered in a fixed order.
 */
package app.di;

import com.squareup.moshi.Moshi;
import com.zentelor.android.accounts.AuthorizationResponseAdapter;
import com.zentelor.android.api.DateAdapter;
import com.zentelor.android.api.SocketEventAdapter;
import com.zentelor.android.api.creation.ContentTaskAdapter;

import app.api.EnumAdapterFactory;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class MoshiFactory extends Lambda<Moshi> implements Function2<Scope, DefinitionParameters, Moshi> {

    public static final MoshiFactory INSTANCE = new MoshiFactory();

    MoshiFactory() {
        super(2);
    }

    @Override
    public final Moshi invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Moshi consults factories added with add() in insertion order. addLast keeps the
        // reflective KotlinJsonAdapterFactory behind all five, so a type one of them handles never
        // falls through to reflection.
        return new Moshi.Builder().add(new AuthorizationResponseAdapter()).add(new EnumAdapterFactory()).add(new ContentTaskAdapter()).add(new SocketEventAdapter()).add(new DateAdapter()).addLast(new KotlinJsonAdapterFactory()).build();
    }
}
