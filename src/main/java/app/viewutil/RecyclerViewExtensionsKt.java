package app.viewutil;

import androidx.recyclerview.widget.RecyclerView;

import util.core.Intrinsics;

public final class RecyclerViewExtensionsKt {
  public static final void scrollToPositionSafely(RecyclerView recyclerView, int position) {
    Intrinsics.f(recyclerView, "<this>");
    if (!recyclerView.o0(1)) {
      recyclerView.v1(2, 1);
    }
    recyclerView.t1(position);
  }
}
