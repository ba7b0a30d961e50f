/*
 * Holds one emoji search hit: its unified code, an image resource id and a short name. For list
 * diffing, both identity and content are judged by the name alone. equals and hashCode compare all
 * three fields. So two items with the same name but different image ids count as the same
 * unchanged row to a differ, yet are unequal objects.
 */
package app.reactions;

import kotlin.jvm.internal.Intrinsics;

import draleza.DiffableItem;

public final class ReactionsSearchResultItem implements DiffableItem {
    private final String emojiUnified;
    private final int imageRes;
    private final String emojiName;

    public ReactionsSearchResultItem(String emojiUnified, int imageRes, String emojiName) {
        Intrinsics.checkNotNullParameter(emojiUnified, "emojiUnified");
        Intrinsics.checkNotNullParameter(emojiName, "emojiName");
        this.emojiUnified = emojiUnified;
        this.imageRes = imageRes;
        this.emojiName = emojiName;
    }

    public final String getEmojiUnified() {
        return emojiUnified;
    }

    public final int getImageRes() {
        return imageRes;
    }

    public final String getEmojiName() {
        return emojiName;
    }

    @Override
    public boolean isItemTheSame(DiffableItem otherItem) {
        Intrinsics.checkNotNullParameter(otherItem, "otherItem");
        return otherItem instanceof ReactionsSearchResultItem && Intrinsics.areEqual(emojiName, ((ReactionsSearchResultItem) otherItem).emojiName);
    }

    @Override
    public boolean areContentsTheSame(DiffableItem otherItem) {
        Intrinsics.checkNotNullParameter(otherItem, "otherItem");
        return (otherItem instanceof ReactionsSearchResultItem) && Intrinsics.areEqual(emojiName, ((ReactionsSearchResultItem) otherItem).emojiName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReactionsSearchResultItem)) return false;
        ReactionsSearchResultItem other = (ReactionsSearchResultItem) o;
        if (!Intrinsics.areEqual(emojiUnified, other.emojiUnified)) return false;
        if (imageRes != other.imageRes) return false;
        if (!Intrinsics.areEqual(emojiName, other.emojiName)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = emojiUnified.hashCode();
        result = 31 * result + imageRes;
        result = 31 * result + emojiName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ReactionsSearchResultItem(emojiUnified=" + emojiUnified
            + ", imageRes=" + imageRes
            + ", emojiName=" + emojiName + ")";
    }
}
