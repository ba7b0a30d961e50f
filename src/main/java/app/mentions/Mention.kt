/*
 * Represents the kinds of mention that can be inserted into rich text, each with a uid, a display
 * name and an optional MentionType. displayText turns a mention into a one-character span that
 * carries a mention block node. A user-list mention yields empty text, and a named mention yields
 * empty text too because it has no type.
 */
package app.mentions

import android.content.Context
import android.text.SpannableStringBuilder
import app.format.node.BlockItem
import app.richtext.SpanExtractor
import app.richtext.NodesKt
import com.zentelor.android.R
import com.zentelor.android.data.threadformat.DiffDocumentDeltaType
import com.zentelor.android.data.threadformat.MentionType

sealed class Mention : Mentionable {

    abstract val displayName: String

    /**
     * UserListMention is the only case cut off here. Every other kind goes through buildSpan,
     * which still returns "" for NamedMention.
     */
    override val displayText: CharSequence get() {
        return if (this is UserListMention) {
            ""
        } else {
            buildSpan()
        }
    }

    abstract fun getMentionType(): MentionType?

    abstract override val uid: String

    /**
     * Wraps a mention block in a node with one empty child and no diff delta. It attaches that
     * node as a span over a single space, from offset 0 to 1, so the span has one character to
     * cover.
     */
    fun buildSpan(): CharSequence {
        val mentionType = getMentionType() ?: return ""
        val widgetNode = BlockItem.Companion.create(
            widget = BlockItem.MentionBlock(
                uid = uid,
                mentionType = mentionType,
                fallbackName = displayName,
                nodes = listOf(NodesKt.createEmptyNode()),
                deltaType = DiffDocumentDeltaType.NONE
            )
        )
        val sb = SpannableStringBuilder(" ")
        return SpanExtractor.withSpan(sb, widgetNode, 0, sb.length)
    }

    class InvitationMention(override val uid: String, override val displayName: String) : Mention() {
        override fun getMentionType(): MentionType {
            return MentionType.INVITATION
        }
    }

    /**
     * Takes displayName before uid, the reverse of the other subclasses, so positional calls must
     * follow this order.
     */
    class NamedMention(override val displayName: String, override val uid: String) : Mention() {
        override fun getMentionType(): MentionType? {
            return null
        }
    }

    class ThreadMention(context: Context) : Mention() {
        override val uid: String = "539"

        override val displayName: String = context.getString(R.string.mention_type_thread) ?: ""

        override fun getMentionType(): MentionType? {
            return MentionType.THREAD
        }
    }

    class UserListMention(
        override val uid: String,
        override val displayName: String,
        val memberIds: List<String>
    ) : Mention() {
        override fun getMentionType(): MentionType {
            return MentionType.USER_LIST
        }
    }

    class UserMention(
        override val uid: String,
        override val displayName: String,
        val extraValue: String?) : Mention() {

        override fun getMentionType(): MentionType {
            return MentionType.USER
        }
    }
}
