/*
 * Rows for a diffable attachment list: titled separators and attachment entries wrapping a File.
 * The identity and content checks compare every field, the File by equals. So any change, even to
 * a separator's index, makes isItemTheSame return false rather than marking an update.
 */
package app.attachments

import com.zentelor.android.data.models.File
import draleza.DiffableItem

sealed class ListItem : DiffableItem {

    class SeparatorItem(val title: String?, val index: Int) : ListItem() {
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is SeparatorItem && otherItem.title == title && otherItem.index == index
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is SeparatorItem && otherItem.title == title && otherItem.index == index
        }
    }

    class AttachmentListItem(val attachmentId: String, val file: File) : ListItem() {
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is AttachmentListItem && otherItem.attachmentId == attachmentId && otherItem.file == file
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is AttachmentListItem && otherItem.attachmentId == attachmentId && otherItem.file == file
        }
    }

}
