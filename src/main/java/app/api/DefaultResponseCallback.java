/*
 * Callback whose onResult only checks that the result is non-null and otherwise discards it.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public class DefaultResponseCallback<T> extends BaseResponseCallback<T> {
    @Override
    public void onResult(Result<T> result) {
        Intrinsics.checkNotNullParameter(result, "result");
    }
}
