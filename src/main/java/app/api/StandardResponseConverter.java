/*
 * Retrofit converter that decodes a body through the delegate as a StandardResponse envelope and
 * returns only its result, so service methods can declare the inner type.
 */
package app.api;

import com.zentelor.android.api.StandardResponse;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.ResponseBody;
import retrofit2.Converter;

public final class StandardResponseConverter<T> implements Converter<ResponseBody, T> {
    private final Converter<ResponseBody, StandardResponse<T>> delegate;

    public StandardResponseConverter(Converter<ResponseBody, StandardResponse<T>> delegate) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        // A null body, or an envelope that decodes to null, yields null instead of throwing.
        StandardResponse<T> response = body == null ? null : this.delegate.convert(body);
        if (response == null) {
            return null;
        }
        return response.getResult();
    }
}
