/*
 * List row that stands for a load state, compared by that state.
 */
package draleza;

import com.zentelor.android.ui.recyclerview.LoadState;

public final class LoadStateItem implements DiffableItem {

    private final LoadState loadState;

    public LoadStateItem(LoadState loadState) {
        this.loadState = loadState;
    }

    @Override
    public boolean areContentsTheSame(DiffableItem otherItem) {
        // Contents match only when both rows hold the same LoadState reference.
        return otherItem instanceof LoadStateItem && ((LoadStateItem) otherItem).loadState == loadState;
    }

    @Override
    public boolean isItemTheSame(DiffableItem otherItem) {
        // Any two load state rows count as the same item, so a list holding one updates it in
        // place when its state changes.
        return otherItem instanceof LoadStateItem;
    }

}
