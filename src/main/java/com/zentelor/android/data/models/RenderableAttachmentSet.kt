/*
 * Groups attachments to render under one optional title.
 */
package com.zentelor.android.data.models

data class RenderableAttachmentSet(
    val title: String?,
    val attachments: List<RenderableAttachment>)
