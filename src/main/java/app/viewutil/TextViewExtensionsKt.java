/*
 * Tints a drawable and sets it as a TextView's left compound drawable with its intrinsic bounds,
 * clearing top, right and bottom.
 */
package app.viewutil;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.drawable.DrawableCompat;

import kotlin.jvm.internal.Intrinsics;

public final class TextViewExtensionsKt {
  public static final void setDrawableStartTinted(TextView textView, int drawableResId, int colorResId) {
    Intrinsics.checkNotNullParameter(textView, "<this>");
    textView.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(ContextCompat.getDrawable(textView.getContext(), drawableResId), ContextCompat.getColor(textView.getContext(), colorResId)), (Drawable) null, (Drawable) null, (Drawable) null);
  }

  public static final Drawable tintDrawable(Drawable drawable, int tint) {
    // A null drawable, such as from a failed resource lookup, gives null, which leaves the left
    // slot empty.
    if (drawable == null) {
      return null;
    }
    // mutate gives this drawable its own state, so the tint does not spread to other drawables
    // loaded from the same resource.
    Drawable wrappedDrawable = drawable.mutate();
    Intrinsics.checkNotNullExpressionValue(wrappedDrawable, "drawable.mutate()");
    Drawable wrappedDrawable2 = DrawableCompat.wrap(wrappedDrawable);
    DrawableCompat.setTint(wrappedDrawable2, tint);
    // SRC_ATOP paints the tint color only over the drawable's opaque pixels.
    DrawableCompat.setTintMode(wrappedDrawable2, PorterDuff.Mode.SRC_ATOP);
    return wrappedDrawable2;
  }
}
