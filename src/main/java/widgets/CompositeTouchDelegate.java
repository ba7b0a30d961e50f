package widgets;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view takes a single TouchDelegate; this one hands each touch to several, so more than one
 * child can have an enlarged touch area. The first delegate that takes the touch wins.
 */
public final class CompositeTouchDelegate extends TouchDelegate {
    private final List<TouchDelegate> delegates = new ArrayList<>();

    public CompositeTouchDelegate(View view) {
        super(new Rect(), view);
    }

    public void add(TouchDelegate delegate) {
        delegates.add(delegate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (TouchDelegate delegate : delegates) {
            // Each delegate offsets the event into its own view's space, so it gets a copy.
            MotionEvent copy = MotionEvent.obtain(event);
            boolean handled = delegate.onTouchEvent(copy);
            copy.recycle();
            if (handled) {
                return true;
            }
        }
        return false;
    }
}
