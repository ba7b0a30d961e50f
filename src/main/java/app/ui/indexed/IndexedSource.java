/*
 * An ItemSource that also offers resolveIndex, which takes and returns an int index.
 */
package app.ui.indexed;

public interface IndexedSource<T> extends ItemSource<T> {
  public int resolveIndex(int index);
}
