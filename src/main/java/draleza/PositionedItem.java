/*
 * Describes an item's place in a sequence by zero-based position and count, with an id and label.
 * It is not loadable and is enabled unless overridden. For example, position 2 of count 3 is last.
 */
package draleza;

public interface PositionedItem {

    String getItemId();

    default boolean isLoadable() {
        return false;
    }

    String getLabel();

    default boolean isEnabled() {
        return true;
    }

    int getPosition();

    int getCount();

    default boolean isFirst() {
        return getPosition() == 0;
    }

    default boolean isLast() {
        return getPosition() == getCount() - 1;
    }

}
