package draleza;

public interface PositionedItem {

    String getItemId();

    boolean isLoadable();

    String getLabel();

    boolean isEnabled();

    int getPosition();

    int getCount();

    default boolean isFirst() {
        return getPosition() == 0;
    }

    /**
     * A single item (count 1, position 0) is both first and last.
     */
    default boolean isLast() {
        return getPosition() == getCount() - 1;
    }

}
