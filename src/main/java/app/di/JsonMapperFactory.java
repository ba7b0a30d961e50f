package app.di;

import com.squareup.moshi.Moshi;
import com.zentelor.android.accounts.AuthorizationResponseAdapter;
import com.zentelor.android.api.DateAdapter;
import com.zentelor.android.api.SocketEventAdapter;
import com.zentelor.android.api.creation.ContentTaskAdapter;

import app.api.EnumAdapterFactory;
import app.util.CommonJsonAdapter;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Builds the single Moshi used by the account store, ThreadsAPI, SocketManager and the stores
 * built on UserPreferencesStore.
 */
final class JsonMapperFactory extends Lambda<Moshi> implements Function2<Scope, ParametersHolder, Moshi> {

    public static final JsonMapperFactory INSTANCE = new JsonMapperFactory();

    JsonMapperFactory() {
        super(2);
    }

    @Override
    public final Moshi invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // The adapters are passed in this order. Any change affects JSON handling in every
        // consumer named above.
        return new Moshi.Builder().b(new AuthorizationResponseAdapter()).a(new EnumAdapterFactory()).b(new ContentTaskAdapter()).b(new SocketEventAdapter()).b(new DateAdapter()).c(new CommonJsonAdapter()).build();
    }
}
