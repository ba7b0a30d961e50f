/*
 * Turns failed call outcomes into Result.Error values with a readable message. Callbacks use
 * exceptionResult for transport failures and parseErrorResponse for responses without a usable
 * body. parseErrorResponse reads the error body as text, logs it with the request URL and tries to
 * decode it as DefaultStandardResponse to reuse its error field, falling back to "Unknown error"
 * at each step. Both callback classes pass every result through dispatchResult before onResult.
 */
package app.api;

import com.squareup.moshi.Moshi;
import com.zentelor.android.api.DefaultStandardResponse;

import kotlin.jvm.internal.Intrinsics;
import logging.Logger;
import okhttp3.Request;
import okhttp3.ResponseBody;

public final class ResponseUtilsKt {
    private static final void notifyResult(Request request, Result<?> result) {
    }

    public static final void dispatchResult(Request request, Result<?> result) {
        notifyResult(request, result);
    }

    public static final <T> Result<T> errorResult(DefaultStandardResponse defaultStandardResponse) {
        String error;
        Intrinsics.checkNotNullParameter(defaultStandardResponse, "<this>");
        // A null error field becomes "Unknown error", so the Error always carries a non-null
        // message.
        Result.Error<T> result = new Result.Error<>((error = defaultStandardResponse.getError()) == null ? "Unknown error" : error);
        return result;
    }

    public static final <T> Result<T> exceptionResult(Throwable throwable) {
        String localizedMessage;
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        Result.Error<T> result = new Result.Error<>((localizedMessage = throwable.getLocalizedMessage()) == null ? "Unknown error" : localizedMessage);
        return result;
    }

    public static final <T> Result<T> parseErrorResponse(ResponseBody responseBody, Moshi moshi, Request request) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // string() reads the entire body, which can be read only once; an IOException while
        // reading is treated like a missing body.
        String body; try { body = responseBody == null ? null : responseBody.string(); } catch (java.io.IOException e) { body = null; }
        StringBuilder builder = new StringBuilder();
        builder.append("Handling error for ");
        builder.append(request == null ? null : request.url());
        builder.append(" with body ");
        builder.append((Object) body);
        Logger.INSTANCE.i("ResponseCallbacks", builder.toString());
        if (body == null) {
            return new Result.Error<T>("Unknown error");
        }
        // Any decode failure, such as a non-JSON error page, ends in "Unknown error" instead of
        // propagating, as does a body that decodes to JSON null.
        try {
            DefaultStandardResponse defaultStandardResponse = (DefaultStandardResponse) moshi.adapter(DefaultStandardResponse.class).fromJson(body);
            Result<T> result = defaultStandardResponse == null ? new Result.Error<T>("Unknown error") : ResponseUtilsKt.<T>errorResult(defaultStandardResponse);
            return result;
        } catch (Exception e) {
            return new Result.Error<T>("Unknown error");
        }
    }
}
