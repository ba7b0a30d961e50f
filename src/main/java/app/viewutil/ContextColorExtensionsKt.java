/*
 * Resolves a color resource id to its color int through ContextCompat, as an extension on Context.
 */
package app.viewutil;

import android.content.Context;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class ContextColorExtensionsKt {
  public static final int getColor(Context context, int colorResId) {
    Intrinsics.checkNotNullParameter(context, "<this>");
    return ContextCompat.getColor(context, colorResId);
  }
}
