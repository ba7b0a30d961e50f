/*
 * Turns a color resource id into a foreground SpanStyle from BoldSpans, first resolving it against
 * the given context; the int parameter is a resource id, not a color value.
 */
package app.viewutil;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.text.spans.SpanStyle;
import app.text.spans.BoldSpans;

import kotlin.jvm.internal.Intrinsics;

public final class ColorExtensionsKt {
  public static final SpanStyle getForegroundColor(Context context, int color) {
    Intrinsics.checkNotNullParameter(context, "context");
    SpanStyle foreground = BoldSpans.foreground(ContextCompat.getColor(context, color));
    Intrinsics.checkNotNullExpressionValue(foreground, "foreground(ContextCompat.getColor(context, colorResId))");
    return foreground;
  }
}
