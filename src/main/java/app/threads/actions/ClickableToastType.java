/*
 * Marks thread actions whose snackbar gets an undo button that calls onClick.
 */
package app.threads.actions;

import android.view.View;

public interface ClickableToastType {
    void onClick(View view);
}
