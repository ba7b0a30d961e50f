/*
 * Joins IndexedSource with yh.c_2 and declares no members of its own.
 */
package app.ui.indexed;

public interface IndexedItemSource<T> extends
        IndexedSource<T>, yh.c_2 {

}
