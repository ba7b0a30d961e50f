/*
 * Changes the margins or height in a view's layout params, then reapplies the params so the view
 * picks up the change.
 */
package app.viewutil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.Intrinsics;

public final class ViewLayoutExtensionsKt {
  public static final void setLayoutMargins(View view, int start, int top, int end, int bottom) {
    Intrinsics.checkNotNullParameter(view, "<this>");
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    // Without layout params there is nothing to set margins on, so the call does nothing.
    if (layoutParams == null) {
      return;
    }
    ViewGroup.LayoutParams layoutParams2 = layoutParams;
    // setMargins takes left, top, right and bottom, so start and end are applied as left and
    // right; a params type that is not margin-capable gets no margins but is still reapplied.
    if (layoutParams2 instanceof ViewGroup.MarginLayoutParams) {
      ((ViewGroup.MarginLayoutParams) layoutParams2).setMargins(start, top, end, bottom);
    } else if (layoutParams2 instanceof ConstraintLayout.LayoutParams) {
      ((ConstraintLayout.LayoutParams) layoutParams2).setMargins(start, top, end, bottom);
    } else if (layoutParams2 instanceof FrameLayout.LayoutParams) {
      ((FrameLayout.LayoutParams) layoutParams2).setMargins(start, top, end, bottom);
    }
    // Reassigning the params is what makes the view request a new layout with the changed values.
    view.setLayoutParams(layoutParams2);
  }

  /**
   * Height is in pixels. A view without layout params gets new MarginLayoutParams with a
   * wrap-content width.
   */
  public static final void setLayoutHeight(View view, int height) {
    Intrinsics.checkNotNullParameter(view, "<this>");
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if (layoutParams == null) {
      layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
    }
    // New params already carry this height; for existing params only the height is overwritten,
    // and width and margins are kept.
    layoutParams.height = height;
    view.setLayoutParams(layoutParams);
  }
}
