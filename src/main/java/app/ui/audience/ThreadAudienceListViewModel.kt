package app.ui.audience

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import app.cache.ModelCache
import com.zentelor.android.data.models.ThreadSeenState

/**
 * The full audience of one thread for [ThreadAudienceListController]: a section header per
 * audience type that has people, each followed by all of its people.
 */
class ThreadAudienceListViewModel(private val threadId: String) : ViewModel() {

    private val audienceSource = ThreadAudienceSource(threadId)
    private val _items = MutableLiveData<List<AudienceListItem>>()

    val items: LiveData<List<AudienceListItem>> get() = _items

    init {
        audienceSource.updates.addObserver(this) { reloadItems() }
        reloadItems()
    }

    /**
     * The position of the header of [type] in the current list, or NO_POSITION when that section
     * is not shown (yet).
     */
    fun indexOfSection(type: AudienceType): Int {
        val index = _items.value?.indexOfFirst { it is AudienceListItem.SectionItem && it.sectionType == type } ?: -1
        return if (index < 0) RecyclerView.NO_POSITION else index
    }

    private fun reloadItems() {
        val items = mutableListOf<AudienceListItem>()
        addSection(items, AudienceType.MEMBER, audienceSource.members())
        addSection(items, AudienceType.DIRECTLY_ADDED, audienceSource.directlyAdded())
        _items.value = items
    }

    private fun addSection(items: MutableList<AudienceListItem>, type: AudienceType, userIds: List<String>) {
        if (userIds.isEmpty()) return
        items.add(AudienceListItem.SectionItem(type, userIds.size))
        val thread = ModelCache.ThreadCache.instance.getById(threadId)
        userIds.mapTo(items) { userId ->
            val user = ModelCache.UserCache.instance.getById(userId)
            AudienceListItem.UserItem(
                userId = userId,
                avatarUrl = user?.avatarUrl(),
                name = user?.displayName(),
                seenState = thread?.seenStateForParticipant(userId) ?: ThreadSeenState.UNSEEN,
                isPinned = thread?.activeFollowUpsForUser(userId)?.isNotEmpty() ?: false,
            )
        }
    }

    override fun onCleared() {
        super.onCleared()
        audienceSource.updates.removeObserver(this)
        audienceSource.close()
    }
}
