package app.cache;

import kotlin.jvm.internal.Intrinsics;

public interface ExpandableItem<T> {

    boolean isMoreExpandedThan(T t);

    String getUid();

    /**
     * Default for isMoreExpandedThan: it always returns false, so no item counts as more expanded
     * than another.
     */
    final class ExpandableItemDefaults {
        public static <T> boolean isMoreExpandedThan(
                ExpandableItem<? super T> _this, T other) {
            Intrinsics.f(_this, "this");
            return false;
        }
    }
}
