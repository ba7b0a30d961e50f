package app.dropdown;

import android.os.Parcelable;

import draleza.DiffableItem;

/**
 * One row of a DropdownMenuController. Items travel to the menu in its args bundle, so they are
 * Parcelable.
 */
public interface DropdownItem extends DiffableItem, Parcelable {

    int getIconRes();

    int getTitleRes();

    boolean isDestructive();

    boolean isChecked();

    boolean isDismissible();

    default boolean getShowBadge() {
        return false;
    }
}
