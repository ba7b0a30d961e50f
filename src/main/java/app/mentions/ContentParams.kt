package app.mentions

/**
 * Where the text being written lives, so mention suggestions can favour the people of that
 * thread, group and org. selectedUserIds are people already chosen as the audience.
 */
data class ContentParams(
    val threadId: String?,
    val groupId: String?,
    val orgId: String?,
    val selectedUserIds: List<String>?,
)
