package app.viewutil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ViewVisibilityKt {
  public static final void setVisibleAnimated(View view, boolean isVisible, boolean isInvisible) {
    Intrinsics.checkNotNullParameter(view, "<this>");
    // View.INVISIBLE keeps the layout space. View.GONE frees it.
    final int hiddenVisibility = isInvisible ? View.INVISIBLE : View.GONE;
    Resources resources = view.getResources();
    // Without resources, the fade runs with zero duration.
    final long duration = resources == null ? 0L : (long) resources.getInteger(android.R.integer.config_shortAnimTime);

    // Made visible before animating so a fade-in can be seen. The final visibility is applied
    // only when the animation ends.
    view.setVisibility(View.VISIBLE);
    view.animate().setDuration(duration).alpha((float) (isVisible ? 1 : 0)).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        view.setVisibility(isVisible ? View.VISIBLE : hiddenVisibility);
      }
    });
  }

  /**
   * Bit 2 means isInvisible was omitted, so hiding defaults to GONE.
   */
  public static void setVisibleAnimated$default(View view, boolean isVisible, boolean isInvisible, int i, Object obj) {
    if ((i & 2) != 0) {
      isInvisible = false;
    }
    setVisibleAnimated(view, isVisible, isInvisible);
  }
}
