/*
 * Models the rows of a draft list as one sealed type that a diffing list can compare. Each row
 * kind answers two questions: whether another row is the same entry, by subclass plus a key, and
 * whether its shown data is unchanged, by subclass plus field equality. A row of another subclass
 * is never the same item, so a draft that changes between plain and labelled form counts as one
 * row removed and another inserted.
 */
package app.compose

import com.zentelor.android.data.models.ContentDraft
import com.zentelor.android.data.models.ContentTask
import com.zentelor.android.data.models.Status
import draleza.DiffableItem

/**
 * itemId holds the key each subclass passes up: the draft uid, the task uid, or a fixed string for
 * the load-more row.
 */
sealed class DraftListItem2(val itemId: String) : DiffableItem {


    class DraftItem(val draft: ContentDraft): DraftListItem2(draft.uid) {

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is DraftItem && otherItem.draft.uid == draft.uid
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is DraftItem && otherItem.draft == draft
        }

    }

    /**
     * Keyed like DraftItem, but the label also counts as content, so a label change from null to
     * some text rebinds the row without moving it.
     */
    class DraftWithLabel(val draft: ContentDraft, val label: String?): DraftListItem2(draft.uid) {

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is DraftWithLabel && otherItem.draft.uid == draft.uid
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is DraftWithLabel && otherItem.draft == draft && otherItem.label == label
        }

    }

    /**
     * subtitle defaults to an empty string when it is left out, while an explicit null stays null,
     * so those two rows compare as different contents.
     */
    class TaskItem(private val uid: String, val subtitle: String? = "", val description: String?, val status: Status, val isEnabled: Boolean, val task: ContentTask): DraftListItem2(uid) {

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is TaskItem && otherItem.uid == uid
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            // isEnabled is compared, so a change to only that flag rebinds the row.
            return otherItem is TaskItem && otherItem.uid == uid && otherItem.subtitle == subtitle && otherItem.status == status && otherItem.description == description && otherItem.isEnabled == isEnabled && otherItem.task == task
        }

    }

    /**
     * The fixed key "load_more" makes any two instances both the same item and equal in contents.
     */
    class LoadMoreItem() : DraftListItem2("load_more") {
        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is LoadMoreItem
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is LoadMoreItem
        }
    }
}
