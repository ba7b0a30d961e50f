/*
 * Shows or hides an image view that plays an animated loading drawable over a fixed background
 * colour.
 */
package draleza;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zentelor.android.R;

public final class LoadingIndicator {

    private final ImageView loadingBar;
    private final LoadingDrawable drawable;

    public LoadingIndicator(ImageView loadingBar) {
        this.loadingBar = loadingBar;
        Context context = loadingBar.getContext();
        drawable = new LoadingDrawable(context);
        loadingBar.setBackgroundColor(androidx.core.content.ContextCompat.getColor(loadingBar.getContext(), R.color.iris_lunar_grey));
        loadingBar.setImageDrawable(drawable);
    }

    /**
     * Showing makes the bar visible before starting the animation, and hiding stops the animation
     * before removing the bar, so this method does not leave the drawable animating while the bar
     * is gone.
     */
    public final void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingBar.setVisibility(View.VISIBLE);
            drawable.setAnimating(isLoading);
        } else {
            drawable.setAnimating(isLoading);
            loadingBar.setVisibility(View.GONE);
        }
    }

}
