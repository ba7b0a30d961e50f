/*
 * A ListItem row that carries a DraftListItem2 next to its title and subtitle string resource ids.
 * The ids are passed to the ListItem constructor and are also kept here, where the overridden
 * getters return them.
 */
package app.compose;

import kotlin.jvm.internal.Intrinsics;

import pelvilor.ListItem;

final class DraftListItem extends ListItem {
    private final DraftListItem2 draftItem;

    private final int subtitleRes;

    private final int titleResId;

    public DraftListItem(int titleRes, int subtitleRes, DraftListItem2 draftItem) {
        super(titleRes, subtitleRes);
        Intrinsics.checkNotNullParameter(draftItem, "draftItem");
        this.titleResId = titleRes;
        this.subtitleRes = subtitleRes;
        this.draftItem = draftItem;
    }

    @Override
    public int getSubtitleRes() {
        return this.subtitleRes;
    }

    public final DraftListItem2 getDraftItem() {
        return this.draftItem;
    }

    @Override
    public int getTitleRes() {
        return this.titleResId;
    }
}
