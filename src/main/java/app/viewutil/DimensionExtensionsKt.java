package app.viewutil;

import android.content.Context;
import android.util.TypedValue;

import kotlin.jvm.internal.Intrinsics;

public final class DimensionExtensionsKt {
  public static final int dpToPx(Context context, int dp) {
    Intrinsics.checkNotNullParameter(context, "<this>");
    // The result rounds to the nearest pixel: 10dp at density 2.625 gives 26.25, so
    // 26.
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, context.getResources().getDisplayMetrics()));
  }
}
