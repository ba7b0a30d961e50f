/*
 * The animator runs phase from 0 to 1 each second, repeating. Each update stores phase and
 * invalidates, and draw maps phase to the segment's position, clipped to the bounds. setAnimating
 * starts or stops the animator, and nothing is drawn while it is stopped.
 */
package draleza;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.zentelor.android.R;

/**
 * Indeterminate loading bar: a segment a third of the bounds wide sweeps from left to right once a
 * second, entering at the left edge and leaving at the right, for as long as it is animating.
 */
public final class LoadingDrawable extends Drawable {
    private static final long SWEEP_MS = 1000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * Written on each animator update and read by draw; reset to 0 on stop.
     */
    private float phase;

    public LoadingDrawable(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.iris_primary));
        animator.setDuration(SWEEP_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    public void setAnimating(boolean animating) {
        if (animating) {
            // Skipping an already started animator keeps repeated calls from restarting the sweep
            // at the left.
            if (!animator.isStarted()) {
                animator.start();
            }
        } else {
            animator.cancel();
            phase = 0f;
            // Redraws so the stopped drawable clears, because draw returns early.
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!animator.isStarted()) {
            return;
        }
        Rect bounds = getBounds();
        float segment = bounds.width() / 3f;
        // The segment travels width plus segment, so it starts fully left of the bounds and ends
        // fully right. With width 300, segment is 100: phase 0 gives left -100, phase 0.5 gives
        // 100 and phase 1 gives 300, relative to bounds.left.
        float left = bounds.left - segment + phase * (bounds.width() + segment);
        canvas.drawRect(Math.max(left, bounds.left), bounds.top, Math.min(left + segment, bounds.right), bounds.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
