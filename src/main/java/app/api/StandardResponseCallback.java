/*
 * Retrofit callback for calls that return DefaultStandardResponse when the caller only needs
 * success or an error message. An HTTP-successful response becomes Success(Unit) without its body
 * being read; other responses become an Error parsed from the error body, and transport failures
 * become an Error built from the exception message. Each result passes through dispatchResult,
 * then onResult, which subclasses override.
 */
package app.api;

import com.squareup.moshi.Moshi;
import com.zentelor.android.api.DefaultStandardResponse;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.ResponseBody;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StandardResponseCallback implements Callback<DefaultStandardResponse>, KoinComponent {
    private final Lazy moshiLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new KoinMoshiProvider(this, null, null));

    private final Moshi getMoshi() {
        return (Moshi) moshiLazy.getValue();
    }

    @Override
    public final void onFailure(Call<DefaultStandardResponse> call, Throwable t) {
        Intrinsics.checkNotNullParameter(t, "t");
        Result exceptionResult = ResponseUtilsKt.exceptionResult(t);
        ResponseUtilsKt.dispatchResult(call == null ? null : call.request(), exceptionResult);
        onResult(exceptionResult);
    }

    @Override
    public final void onResponse(Call<DefaultStandardResponse> call, Response<DefaultStandardResponse> response) {
        ResponseBody errorBody = response == null ? null : response.errorBody();
        // Success is decided by a 2xx status, not by a non-null body, so an empty 204 still
        // succeeds. A null response gets a null error body and therefore "Unknown error"; Moshi is
        // only looked up on this error path.
        Result result = (response != null && response.isSuccessful()) ? new Result.Success(Unit.INSTANCE) : ResponseUtilsKt.parseErrorResponse(errorBody, getMoshi(), call == null ? null : call.request());
        ResponseUtilsKt.dispatchResult(call != null ? call.request() : null, result);
        onResult(result);
    }

    public void onResult(Result<Unit> result) {
        Intrinsics.checkNotNullParameter(result, "result");
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
