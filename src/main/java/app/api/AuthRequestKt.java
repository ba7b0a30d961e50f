/*
 * Copies an OkHttp request with its Authorization header set to "Bearer " plus the token,
 * replacing any earlier value; the passed request itself is unchanged.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Request;

public final class AuthRequestKt {
    public static final Request withAuthorization(Request request, String token) {
        Intrinsics.checkNotNullParameter(request, "<this>");
        Intrinsics.checkNotNullParameter(token, "token");
        Request authorized = request.newBuilder().header("Authorization", Intrinsics.stringPlus("Bearer ", token)).build();
        Intrinsics.checkNotNullExpressionValue(authorized, "requestBuilder.build()");
        return authorized;
    }
}
