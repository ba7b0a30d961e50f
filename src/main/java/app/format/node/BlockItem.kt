/*
 * Defines the kinds of non-text content a formatted document can hold (horizontal rule, code
 * block, mention, attachment set), each passing its BlockType to the base constructor. The
 * companion factory wraps an item in a widget node: mentions become inline widget nodes and the
 * other three kinds become block widget nodes. CodeBlock and MentionBlock get value equality over
 * every constructor field, so equal fields mean equal objects and equal hashes. AttachmentSetBlock
 * keeps identity equality, and its source URL and alt text can be changed after construction.
 */
package app.format.node

import app.richtext2.AttachmentInfo
import com.zentelor.android.data.threadformat.BlockType
import com.zentelor.android.data.threadformat.DiffDocumentDeltaType
import com.zentelor.android.data.threadformat.MentionType
import com.zentelor.android.data.threadformat.Node

sealed class BlockItem(val blockType: BlockType) {

    /**
     * A single shared instance, so the factory matches it by identity rather than with an is
     * check.
     */
    object HorizontalRuleBlock : BlockItem(BlockType.HORIZONTAL_RULE)

    class CodeBlock(
        val content: CharSequence,
        val numLines: Int,
        val language: String?,
        val deltaType: DiffDocumentDeltaType,
    ) : BlockItem(BlockType.CODE_BLOCK) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CodeBlock) return false
            // Uses the CharSequence's own equals, so whether two different CharSequence types
            // holding the same characters compare equal depends on that implementation.
            if (content != other.content) return false
            if (numLines != other.numLines) return false
            if (language != other.language) return false
            if (deltaType != other.deltaType) return false
            return true
        }
        override fun hashCode(): Int {
            // Hashes the same four fields that equals compares, with a null language counted as 0;
            // any field added to equals must be added here too.
            var result = content.hashCode()
            result = 31 * result + numLines
            result = 31 * result + (language?.hashCode() ?: 0)
            result = 31 * result + deltaType.hashCode()
            return result
        }
        override fun toString(): String {
            return "CodeBlock(content=$content, numLines=$numLines, language=$language, deltaType=$deltaType)"
        }
    }

    class MentionBlock(
        val uid: String,
        val mentionType: MentionType,
        val fallbackName: String?,
        val nodes: List<Node>?,
        val deltaType: DiffDocumentDeltaType,
    ) : BlockItem(BlockType.MENTION) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MentionBlock) return false
            if (uid != other.uid) return false
            if (mentionType != other.mentionType) return false
            if (fallbackName != other.fallbackName) return false
            // Compares the node lists element by element; a null list equals only another null
            // list.
            if (nodes != other.nodes) return false
            if (deltaType != other.deltaType) return false
            return true
        }
        override fun hashCode(): Int {
            var result = uid.hashCode()
            result = 31 * result + mentionType.hashCode()
            result = 31 * result + (fallbackName?.hashCode() ?: 0)
            result = 31 * result + (nodes?.hashCode() ?: 0)
            result = 31 * result + deltaType.hashCode()
            return result
        }
        override fun toString(): String {
            return "Mention(uid=$uid, mentionType=$mentionType, fallbackName=$fallbackName, nodes=$nodes, deltaType=$deltaType)"
        }
    }

    class AttachmentSetBlock(
        var sourceUrl: String? = null,
        var altText: String? = null,
        val attachments: List<AttachmentInfo> = emptyList(),
        val deltaType: DiffDocumentDeltaType,
    ) : BlockItem(BlockType.ATTACHMENT_SET) {

        /**
         * Returns the first attachment whose localPath matches, so duplicates after it are never
         * returned; returns null when nothing matches or the list is empty.
         */
        fun findAttachment(localPath: String): AttachmentInfo? {
            return attachments.firstOrNull { it.localPath == localPath }
        }

        val attachmentCount: Int
            get() = attachments.size
    }

    companion object {
        fun create(widget: BlockItem): WidgetNode {
            // Only MentionBlock is drawn inline; every other kind takes a whole block.
            return when (widget) {
                is MentionBlock -> {
                    InlineWidgetNode(widget)
                }
                is AttachmentSetBlock,
                HorizontalRuleBlock,
                is CodeBlock -> {
                    BlockWidgetNode(widget)
                }
            }
        }
    }
}
