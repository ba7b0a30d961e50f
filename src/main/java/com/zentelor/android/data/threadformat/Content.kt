/*
 * Gives any attachment-bearing item with a raw document string access to its parsed Document,
 * rendered text, mentioned user IDs and grouped attachments. Parsing, rendering and mention lookup
 * are all delegated to the ContentCache that Koin resolves on each call. orderedAttachmentSets
 * then joins the parsed document's attachment-set nodes with the attachments list by uid.
 */
package com.zentelor.android.data.threadformat

import app.cache.ContentCache
import com.zentelor.android.data.models.Attachment
import com.zentelor.android.data.models.RenderableAttachmentSet
import java.util.Collections
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Implementers supply only attachments and rawDocument; every other member is derived from those
 * two through ContentCache.
 */
interface Content : KoinComponent {
    val attachments: List<Attachment>

    val rawDocument: String?

    fun contentHolder(): ContentHolder =
        ContentHolder(get<ContentCache>().renderContent(this), attachments)

    fun document(): Document? =
        get<ContentCache>().getDocument(rawDocument)

    /**
     * Falls back to an empty set when the cache yields null for the raw document.
     */
    fun mentionedUsers(): Set<String> =
        get<ContentCache>().getMentions(rawDocument) ?: Collections.emptySet()

    /**
     * Only top-level nodes are examined, and child uids with no matching attachment are dropped.
     * If the document is null, all attachments come back as one untitled set. If a document exists
     * but has no attachment-set nodes, the result is an empty list rather than that fallback,
     * because the elvis applies only to a null chain.
     */
    fun orderedAttachmentSets(): List<RenderableAttachmentSet> {
        // Attachment-set nodes without child nodes are left out
        return document()?.nodes?.filter { node -> node.blockType == BlockType.ATTACHMENT_SET }
            ?.mapNotNull { node ->
                node
                    .nodes
                    ?.mapNotNull { it.data?.uid }
                    ?.mapNotNull { uid ->
                        attachments.firstOrNull { it.uid == uid }
                    }
                    ?.let { attachments ->
                        RenderableAttachmentSet(
                            title = node.data?.title,
                            attachments = attachments
                        )
                    }

            } ?: listOf(RenderableAttachmentSet(null, attachments))
    }
}
