/*
 * Connects a RecyclerView and its AppBarLayout so a listener hears about pulling the list down
 * past its top and about sideways finger movement during that pull. The constructor installs an
 * OverScrollAppBarBehavior on the app bar and registers itself as its observer. Each overscroll
 * callback is forwarded to the optional OverScrollListener. A positive drag distance sets the pull
 * state, and scrolling the list away from its top clears it; only while that state is set does
 * onTouch report horizontal deltas.
 */
package draleza;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.zentelor.android.ui.recyclerview.OverScrollAppBarBehavior;

public final class OverScrollTouchHandler implements OverScrollObserver, View.OnTouchListener {

    /**
     * May be null; each callback checks it before forwarding.
     */
    private OverScrollListener listener;
    /**
     * X of the first move event of the current pull, or null when the next move should only record
     * a start point.
     */
    private Float lastTouchX;
    private boolean isPullingDown;
    private final RecyclerView recyclerView;

    public OverScrollTouchHandler(RecyclerView recyclerView, AppBarLayout appBarLayout) {
        this.recyclerView = recyclerView;
        ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
        CoordinatorLayout.LayoutParams layoutParams;
        // The behavior can only be set when the app bar sits in a CoordinatorLayout; otherwise no
        // overscroll callbacks arrive, isPullingDown stays false and onTouch reports nothing.
        if (params instanceof CoordinatorLayout.LayoutParams) {
            layoutParams = (CoordinatorLayout.LayoutParams) params;
        } else {
            layoutParams = null;
        }
        if (layoutParams != null) {
            Context context = appBarLayout.getContext();
            OverScrollAppBarBehavior behavior = new OverScrollAppBarBehavior(context, null);
            layoutParams.setBehavior(behavior);
            appBarLayout.requestLayout();

            behavior.setListener(this);
        }

        attachScrollListener();
    }

    private void attachScrollListener() {
        // setOnTouchListener replaces any touch listener already set on the RecyclerView.
        recyclerView.setOnTouchListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Once the list has any scroll offset from its top, the pull is over and drag
                // reporting stops.
                if (recyclerView.computeVerticalScrollOffset() > 0) {
                    isPullingDown = false;
                }
            }
        });
    }

    @Override
    public void onTouchReleased() {
        // Clearing the start point makes the next pull measure its deltas afresh.
        lastTouchX = null;
        OverScrollListener listener = this.listener;
        if (listener != null) {
            listener.onTouchReleased();
        }
    }

    @Override
    public void onOverScrolled(float totalDragDistance, float translationY) {
        // A drag distance of zero or less ends the pull state.
        isPullingDown = totalDragDistance > 0.0F;
        OverScrollListener listener = this.listener;
        if (listener != null) {
            listener.onOverScrolled(totalDragDistance, translationY);
        }
    }

    @Override
    public void onScrollStarted() {
        OverScrollListener listener = this.listener;
        if (listener != null) {
            listener.onScrollStarted();
        }
    }

    @Override
    public void onScrollEnded() {
        OverScrollListener listener = this.listener;
        if (listener != null) {
            listener.onScrollEnded();
        }
    }

    // While pulled down, reports horizontal drag deltas between move events.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isPullingDown || event == null || v == null) {
            // Outside a pull the start point is cleared, so no delta spans two pulls.
            lastTouchX = null;
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Float lastX = lastTouchX;
            if (lastX == null) {
                lastTouchX = event.getX();
            } else {
                OverScrollListener listener = this.listener;
                if (listener != null) {
                    // The delta is start X minus current X, so moving left is positive: from 120
                    // to 100 gives 20. lastTouchX is not advanced here, so each delta is measured
                    // from the first move of the pull.
                    listener.onDragDelta(lastX - event.getX());
                }
            }
        }

        // Always returns false, so the RecyclerView still handles the touch itself.
        return false;
    }

    public final void setListener(OverScrollListener c) {
        listener = c;
    }

    public interface OverScrollListener {
        void onTouchReleased();

        void onOverScrolled(float totalDragDistance, float translationY);

        void onScrollStarted();

        void onScrollEnded();

        void onDragDelta(float delta);
    }

}
