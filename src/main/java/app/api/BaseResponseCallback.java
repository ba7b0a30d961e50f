package app.api;

import com.squareup.moshi.Moshi;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Typed callback where success is decided only by a non-null response.body(). A null value there,
 * including from a null response, goes through parseErrorResponse. onFailure and onResponse are
 * final.
 */
public abstract class BaseResponseCallback<T> implements Callback<T>, KoinComponent {
    /**
     * Moshi is resolved lazily, once, and only on the error path.
     */
    private final Lazy moshiLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new BaseKoinMoshiProvider(this, null, null));

    private final Moshi getMoshi() {
        return (Moshi) moshiLazy.getValue();
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        Intrinsics.checkNotNullParameter(t, "t");
        Result exceptionResult = ResponseUtilsKt.exceptionResult(t);
        ResponseUtilsKt.dispatchResult(call == null ? null : call.request(), exceptionResult);
        onResult(exceptionResult);
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        // response.body() is called twice: once to test for null and once to wrap in Success.
        Result result = (response == null ? null : response.body()) != null ? new Result.Success(response.body()) : ResponseUtilsKt.parseErrorResponse(response == null ? null : response.errorBody(), getMoshi(), call == null ? null : call.request());
        ResponseUtilsKt.dispatchResult(call != null ? call.request() : null, result);
        onResult(result);
    }

    /**
     * Called after dispatchResult for every outcome, success or error.
     */
    public abstract void onResult(Result<T> result);

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
