/*
 * Singleton that shows feedback for thread actions. buildToast makes toasts with a custom layout,
 * and showSnackbar makes snackbars from a ThreadAction's text, title and icon. showSnackbar adds
 * an undo action only for actions that also implement ClickableToastType. showUnknownError goes
 * through buildToastWithDefaults, which fills in the toast's placement.
 */
package app.threads.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zentelor.android.R;

public final class ToastHelper {
    public static final ToastHelper instance = new ToastHelper();

    private ToastHelper() {
    }

    private final CustomSnackbar createSnackbar(View view, int titleRes, String message, int iconRes) {
        CustomSnackbar snackbar = CustomSnackbar.Factory.make(view);
        snackbar.setMessageRes(titleRes);
        snackbar.setMessage(message);
        snackbar.setIconRes(iconRes);
        return snackbar;
    }

    // Bits of defaultsMask select which trailing arguments fall back to their defaults.
    public static Toast buildToastWithDefaults(ToastHelper toastHelper, Context context, String text, int duration, int gravity, int xOffset, int yOffset, int defaultsMask, Object marker) {
        if ((defaultsMask & 8) != 0) {
            gravity = 17;
        }
        if ((defaultsMask & 16) != 0) {
            xOffset = 0;
        }
        if ((defaultsMask & 32) != 0) {
            yOffset = 0;
        }
        return toastHelper.buildToast(context, text, duration, gravity, xOffset, yOffset);
    }

    /**
     * Registered only after showSnackbar's instanceof check, so the cast holds; the action
     * receives the view given to showSnackbar, not the button that was clicked.
     */
    private static final void onToastClick(ThreadAction toastType, View view, View clickedView) {
        ((ClickableToastType) toastType).onClick(view);
    }

    public final Toast buildToast(Context context, String text, int duration, int gravity, int xOffset, int yOffset) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setGravity(gravity, xOffset, yOffset);
        // Inflated with no parent; the layout must hold a TextView with id text, or the cast and
        // setText fail.
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        ((TextView) inflate.findViewById(R.id.text)).setText(text);
        toast.setView(inflate);
        return toast;
    }

    public final CustomSnackbar showSnackbar(View view, ThreadAction toastType) {
        CustomSnackbar snackbar = createSnackbar(view, toastType.getTextRes(), toastType.getTitle(), toastType.getIconRes());
        if (toastType instanceof ClickableToastType) {
            snackbar.setUndoAction(clickedView -> onToastClick(toastType, view, clickedView));
        }
        // Shown above the main screen's new-thread button, which would otherwise cover the undo button.
        snackbar.setAnchorView(view.getRootView().findViewById(R.id.emailFab));
        snackbar.show();
        return snackbar;
    }

    public final void showUnknownError(Context context) {
        String string = context.getString(R.string.unknown_error);
        // Mask 56 sets bits 8, 16 and 32, so the zeros passed here are replaced by gravity 17 and
        // zero offsets; duration stays 0.
        buildToastWithDefaults(this, context, string, 0, 0, 0, 0, 56, null).show();
    }
}
