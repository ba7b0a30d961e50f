package app.api;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Request;

public final class AuthRequestKt {
    public static final Request withAuthorization(Request request, String token) {
        Intrinsics.f(request, "<this>");
        Intrinsics.f(token, "token");
        // The returned request carries the header Authorization with the value "Bearer " + token.
        // For example, token "abc" gives "Bearer abc".
        Request authorized = request.h().d("Authorization", Intrinsics.stringPlus("Bearer ", token)).b();
        Intrinsics.e(authorized, "requestBuilder.build()");
        return authorized;
    }
}
