// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview), which is not served here.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted to the view and scaled by a factor kept between the
 * minimum and maximum scale levels. Only the members the app calls are here; no gestures.
 */
public class PhotoView extends ImageView {
    private float minimumScale = 1.0f;
    private float mediumScale = 1.75f;
    private float maximumScale = 3.0f;
    private float scale = 1.0f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        if (!(minimumScale < mediumScale && mediumScale < maximumScale)) {
            throw new IllegalArgumentException("Scale levels must rise: minimum < medium < maximum");
        }
        this.minimumScale = minimumScale;
        this.mediumScale = mediumScale;
        this.maximumScale = maximumScale;
        setScale(scale, false);
    }

    public float getScale() {
        return scale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    /** The animation is not played: the new scale shows at once. */
    public void setScale(float scale, boolean animate) {
        this.scale = Math.max(minimumScale, Math.min(maximumScale, scale));
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    private void applyMatrix() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (drawable == null || width == 0 || height == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float fit = Math.min(width / (float) drawable.getIntrinsicWidth(), height / (float) drawable.getIntrinsicHeight());
        float total = fit * scale;
        Matrix matrix = new Matrix();
        matrix.setScale(total, total);
        matrix.postTranslate((width - drawable.getIntrinsicWidth() * total) / 2f,
                (height - drawable.getIntrinsicHeight() * total) / 2f);
        setImageMatrix(matrix);
    }
}
