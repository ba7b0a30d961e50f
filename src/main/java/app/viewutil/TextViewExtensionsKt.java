package app.viewutil;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import drawable.DrawableCompat;

import util.core.Intrinsics;

public final class TextViewExtensionsKt {
  public static final void setDrawableStartTinted(TextView textView, int drawableResId, int colorResId) {
    Intrinsics.f(textView, "<this>");
    // Only the first (left) compound drawable is set, and top, right and bottom are cleared. A
    // null drawable leaves all four empty.
    textView.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(ContextCompat.f(textView.getContext(), drawableResId), ContextCompat.getColor(textView.getContext(), colorResId)), (Drawable) null, (Drawable) null, (Drawable) null);
  }

  public static final Drawable tintDrawable(Drawable drawable, int tint) {
    if (drawable == null) {
      return null;
    }
    // mutate() keeps the tint from spreading to other drawables loaded from the same resource.
    Drawable wrappedDrawable = drawable.mutate();
    Intrinsics.e(wrappedDrawable, "drawable.mutate()");
    Drawable wrappedDrawable2 = DrawableCompat.r(wrappedDrawable);
    DrawableCompat.n(wrappedDrawable2, tint);
    DrawableCompat.setTintMode(wrappedDrawable2, PorterDuff.Mode.SRC_ATOP);
    return wrappedDrawable;
  }
}
