/*
 * Defines the two kinds of entries a reaction list can hold: an emoji, carrying its unified code
 * and a drawable id, and a plain text entry. Each kind supplies identity and content equality for
 * DiffableItem. Each also implements Parcelable so it can be written to and read from a Parcel,
 * with the write order mirrored by its CREATOR.
 */
package app.emoji

import android.os.Parcel
import android.os.Parcelable
import draleza.DiffableItem

sealed class ReactionItem : DiffableItem, Parcelable {

    /**
     * Identity depends only on emojiUnified, so two items with the same code but different icons
     * count as the same item.
     */
    class EmojiItem(val emojiUnified: String, val iconResId: Int) : ReactionItem() {

        override fun isItemTheSame(otherItem: DiffableItem): Boolean =
            otherItem is EmojiItem && otherItem.emojiUnified == emojiUnified

        /**
         * Only emojiUnified is compared, so a change in iconResId alone does not count as a content
         * change.
         */
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean =
            otherItem is EmojiItem && otherItem.emojiUnified == emojiUnified

        override fun describeContents(): Int = 0

        /**
         * Fields are written as string then int; createFromParcel must read them in this same
         * order, or the values come back wrong.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            writeString(emojiUnified)
            writeInt(iconResId)
        }

        /**
         * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which is where
         * the Parcelable machinery looks for the factory.
         */
        companion object CREATOR : Parcelable.Creator<EmojiItem> {
            override fun createFromParcel(parcel: Parcel): EmojiItem {
                // The !! throws if the parcel held a null string at this position.
                return EmojiItem(parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<EmojiItem?> = arrayOfNulls(size)
        }
    }

    class TextItem(val text: String) : ReactionItem() {

        override fun isItemTheSame(otherItem: DiffableItem): Boolean =
            otherItem is TextItem && otherItem.text == text

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean =
            otherItem is TextItem && otherItem.text == text

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(text)

        companion object CREATOR : Parcelable.Creator<TextItem> {
            // A null string read from the parcel makes the !! throw instead of building a
            // TextItem.
            override fun createFromParcel(parcel: Parcel): TextItem = TextItem(parcel.readString()!!)
            override fun newArray(size: Int): Array<TextItem?> = arrayOfNulls(size)
        }
    }
}
