/*
 * Smooth-scrolls a RecyclerView to a position, first starting a nested scroll when the view has no
 * nested scrolling parent for that type.
 */
package app.viewutil;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class RecyclerViewExtensionsKt {
  public static final void scrollToPositionSafely(RecyclerView recyclerView, int position) {
    Intrinsics.checkNotNullParameter(recyclerView, "<this>");
    if (!recyclerView.hasNestedScrollingParent(1)) {
      recyclerView.startNestedScroll(2, 1);
    }
    recyclerView.smoothScrollToPosition(position);
  }
}
