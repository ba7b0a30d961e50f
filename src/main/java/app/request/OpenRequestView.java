/*
 * Groups the views that show an open request under one abstract type, adding nothing beyond the
 * base view.
 */
package app.request;

import android.content.Context;
import android.util.AttributeSet;

public abstract class OpenRequestView extends RequestItemView {

    public OpenRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
