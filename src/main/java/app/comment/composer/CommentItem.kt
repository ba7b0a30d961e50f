package app.comment.composer

/**
 * The comment shown above a reply: its author's avatar and name, and its text.
 */
class CommentItem(
    val avatarUrl: String?,
    val authorName: String?,
    val bodyText: CharSequence?
)
