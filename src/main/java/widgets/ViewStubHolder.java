package widgets;

import android.view.View;
import android.view.ViewStub;

/**
 * Wraps a ViewStub so its layout is inflated only when first needed, and only once. Visibility
 * set before inflation reaches the stub without inflating it, except VISIBLE, which inflates.
 */
public final class ViewStubHolder {
    private final ViewStub stub;
    private View inflated;

    public ViewStubHolder(ViewStub stub) {
        this.stub = stub;
    }

    public View inflate() {
        if (inflated == null) {
            inflated = stub.inflate();
        }
        return inflated;
    }

    public View getView() {
        return inflate();
    }

    public boolean isInflated() {
        return inflated != null;
    }

    public int getVisibility() {
        return inflated != null ? inflated.getVisibility() : stub.getVisibility();
    }

    public void setVisibility(int visibility) {
        if (inflated == null && visibility != View.VISIBLE) {
            stub.setVisibility(visibility);
            return;
        }
        inflate().setVisibility(visibility);
    }
}
