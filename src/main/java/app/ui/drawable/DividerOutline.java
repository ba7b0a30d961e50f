/*
 * Outline provider that limits a view's outline to a strip 1 dp tall along its bottom edge; for
 * example, a height of 100 px at 3 px per dp gives a rect starting at y 97.
 */
package app.ui.drawable;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.viewutil.DimensionExtensionsKt;

public final class DividerOutline extends ViewOutlineProvider {
    @Override
    public void getOutline(View view, Outline outline) {
        int lineHeight = 1;
        int y = view.getHeight() - DimensionExtensionsKt.dpToPx(view.getContext(), lineHeight);
        outline.setRect(0, y, view.getWidth(), view.getHeight());
    }
}
