/*
 * Contract for list items that compare themselves, both for identity and for displayed content,
 * during list diffing.
 */
package draleza;

public interface DiffableItem {

    boolean areContentsTheSame(DiffableItem otherItem);

    boolean isItemTheSame(DiffableItem otherItem);

}
