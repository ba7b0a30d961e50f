/*
 * Retrofit converter factory that wraps every requested response type T in StandardResponse<T>,
 * asks the next converter factory for that envelope type and returns a StandardResponseConverter
 * that unwraps it.
 */
package app.api;

import com.squareup.moshi.Types;
import com.zentelor.android.api.StandardResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class StandardResponseConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        Intrinsics.checkNotNullParameter(annotations, "annotations");
        Intrinsics.checkNotNullParameter(retrofit, "retrofit");
        // nextResponseBodyConverter skips factories up to and including this one, so the envelope
        // must be decodable by a factory registered after it; if none can, Retrofit throws.
        Converter delegate = retrofit.nextResponseBodyConverter(this, Types.newParameterizedType(StandardResponse.class, type), annotations);
        Intrinsics.checkNotNullExpressionValue(delegate, "delegate");
        return new StandardResponseConverter<>(delegate);
    }
}
