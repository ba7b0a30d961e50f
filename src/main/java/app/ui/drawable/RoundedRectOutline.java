/*
 * Outline provider giving a pill shape. It insets both sides by insetLeft and the top and bottom
 * by their own insets, with a corner radius of half the view height; a 200 by 40 view with insets
 * 8, 4, 4 gives rect 8, 4, 192, 36 and radius 20.
 */
package app.ui.drawable;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundedRectOutline extends ViewOutlineProvider {
    private final int insetLeft;
    private final int insetTop;
    private final int insetBottom;

    public RoundedRectOutline(int insetLeft, int insetTop, int insetBottom) {
        this.insetLeft = insetLeft;
        this.insetTop = insetTop;
        this.insetBottom = insetBottom;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(this.insetLeft, this.insetTop, view.getWidth() - this.insetLeft, view.getHeight() - this.insetBottom, (float)view.getHeight() / 2.0f);
    }
}
