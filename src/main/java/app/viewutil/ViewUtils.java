package app.viewutil;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers. Each takes any view of the window the keyboard belongs to.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view first, since the keyboard only opens for the focused editor.
     */
    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Readies a screen for a tap rather than typing: whatever field inside it has focus loses it,
     * and the keyboard closes.
     */
    public static void prepareView(View view) {
        View focused = view.findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        hideKeyboard(view);
    }
}
