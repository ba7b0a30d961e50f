/*
 * Classifies a comment task as a reply or a top-level comment by comparing its parent and thread
 * identifiers.
 */
package com.zentelor.android.data.models

interface CommentTask {
    val threadId: String
    val parentId: String
    val commentType: ContentType
        get () = if(isReply) ContentType.REPLY else ContentType.COMMENT
    val isReply: Boolean get () = threadId != parentId

}
