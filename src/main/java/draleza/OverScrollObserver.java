/*
 * Callbacks for app bar overscroll: touch release, drag distance with translation, and scroll
 * start and end.
 */
package draleza;

public interface OverScrollObserver {
    void onTouchReleased();

    void onOverScrolled(float totalDragDistance, float translationY);

    void onScrollStarted();

    void onScrollEnded();
}
