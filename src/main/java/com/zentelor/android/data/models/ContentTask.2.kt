package com.zentelor.android.data.models

import com.zentelor.android.data.threadformat.BlockType
import com.zentelor.android.data.threadformat.Document
import java.util.UUID

fun randomUUID(): String = UUID.randomUUID().toString()

/**
 * Only direct children of ATTACHMENT_SET paragraphs are searched. Clearing uid stops attachmentId
 * from matching again, leaving fileID to identify it.
 */
fun Document.updateAttachmentWithUploadedFileInfo(
    attachmentId: String,
    serverFileId: String,
) {
    nodes.forEach { paragraph ->
        if (paragraph.blockType == BlockType.ATTACHMENT_SET) {
            paragraph.nodes?.forEach { attachment ->
                if (attachment.data?.uid == attachmentId) {
                    attachment.data?.uid = null
                    attachment.data?.fileID = serverFileId
                }
            }
        }
    }
}
