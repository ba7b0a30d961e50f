package app.ui.audience

import app.cache.ModelCache
import app.core.WeakObserverList

/**
 * Splits a thread's audience into the members of its group and the people added to the thread
 * directly, from the thread and group caches. [updates] fires whenever the thread, its group or
 * one of its people changes in the caches, until [close] is called.
 */
class ThreadAudienceSource(private val threadId: String) {

    val updates = WeakObserverList<Unit>()

    private var members: List<String> = emptyList()
    private var directlyAdded: List<String> = emptyList()
    private var groupId: String? = null

    init {
        ModelCache.ThreadCache.instance.updates.addObserver(this) { threads ->
            if (threads.any { it.uid == threadId }) reload()
        }
        ModelCache.GroupCache.instance.updates.addObserver(this) { groups ->
            if (groups.any { it.uid == groupId }) reload()
        }
        ModelCache.UserCache.instance.updates.addObserver(this) { users ->
            if (users.any { it.uid in members || it.uid in directlyAdded }) updates.notifyObservers(Unit)
        }
        load()
    }

    fun members(): List<String> = members

    fun directlyAdded(): List<String> = directlyAdded

    fun close() {
        ModelCache.ThreadCache.instance.updates.removeObserver(this)
        ModelCache.GroupCache.instance.updates.removeObserver(this)
        ModelCache.UserCache.instance.updates.removeObserver(this)
        updates.clear()
    }

    private fun reload() {
        load()
        updates.notifyObservers(Unit)
    }

    /**
     * A direct thread has no group, so everyone in it was added directly. An uncached thread or
     * group leaves the lists as they were; the cache fetches it and [reload] runs on arrival.
     */
    private fun load() {
        val thread = ModelCache.ThreadCache.instance.getById(threadId) ?: return
        val audience = thread.allAudienceIds()
        if (thread.isDirect) {
            groupId = null
            members = emptyList()
            directlyAdded = audience.toList()
            return
        }
        groupId = thread.parentId
        val group = ModelCache.GroupCache.instance.getById(thread.parentId) ?: return
        val groupMembers = group.members.orEmpty()
        members = groupMembers.distinct()
        directlyAdded = audience.filter { it !in groupMembers }
    }
}
