/*
 * Builds the drawer content for one thread as a single flat list and publishes it, along with the
 * thread title, through LiveData. Construction registers observers on the thread cache and on a
 * per-thread audience source, then loads once. Each later update calls reloadItems again. That
 * reload reads the thread from the cache and joins the audience, attachment and action sections in
 * that order. onCleared removes both observers and closes the audience source.
 */
package app.drawer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.cache.GateKeeperStore
import app.cache.ModelCache
import app.core.UserSession
import app.ui.audience.AudienceType
import app.ui.audience.ThreadAudienceSource
import com.zentelor.android.data.models.ExpandedThread
import com.zentelor.android.data.models.ThreadSeenState
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.math.min

/**
 * ViewModel for [ThreadDetailsController2].
 *
 * Combines the thread's audience, its attachments and the available thread actions
 * into a single flat list of [DrawerItem]s for display, and exposes the thread title.
 */
class ThreadContextViewModel(
    private val threadId: String
) : ViewModel(), KoinComponent {

    companion object {
        private const val MAX_VISIBLE_ATTACHMENTS = 6
        private const val MAX_VISIBLE_PARTICIPANTS = 6
    }

    /**
     * Emits a header with the full total, then at most MAX_VISIBLE_ATTACHMENTS slots. On overflow
     * the last slot becomes a see-all item that counts everything not shown as a thumbnail. With 8
     * attachments, shown is 6, thumbnails fill indexes 0 to 4, and index 5 gets a count of 8 - 6 +
     * 1 = 3. With exactly 6, all six are thumbnails.
     */
    private fun buildAttachmentItems(thread: ExpandedThread): List<DrawerItem> {
        val attachments = thread.orderedAttachments()
        val total = attachments.size
        // With no attachments there is no header either, so the whole section is left out.
        if (total == 0) return emptyList()
        val shown = min(total, MAX_VISIBLE_ATTACHMENTS)
        val overflow = total > MAX_VISIBLE_ATTACHMENTS
        val items = mutableListOf<DrawerItem>()
        items.add(DrawerItem.DrawerHeaderItem.AttachmentsCountHeader(total))
        for (i in 0 until shown) {
            if (overflow && i == shown - 1) {
                items.add(DrawerItem.AttachmentCountItem(total - shown + 1, i, shown))
            } else {
                items.add(DrawerItem.AttachmentItem(attachments[i], i, shown))
            }
        }
        return items
    }

    private fun buildAudienceItems(): List<DrawerItem> {
        val items = mutableListOf<DrawerItem>()

        if (audienceSource.members().isNotEmpty()) {
            val audienceType = AudienceType.MEMBER
            items.add(
                DrawerItem.DrawerHeaderItem.SectionTypeHeader(
                    audienceType,
                    audienceSource.members().size
                )
            )
            addParticipantItems(items, audienceSource.members(), audienceType)
        }
        if (audienceSource.directlyAdded().isNotEmpty()) {
            val audienceType = AudienceType.DIRECTLY_ADDED
            items.add(
                DrawerItem.DrawerHeaderItem.SectionTypeHeader(
                    audienceType,
                    audienceSource.directlyAdded().size
                )
            )
            addParticipantItems(items, audienceSource.directlyAdded(), audienceType)
        }

        return items
    }

    private fun addParticipantItems(
        items: MutableList<DrawerItem>,
        userIds: List<String>,
        audienceType: AudienceType
    ) {
        // Overflow needs at least two hidden participants. With 7 ids all 7 rows are shown. With 9
        // ids the first 6 are shown and a see-more item counts the other 3.
        if (userIds.size > MAX_VISIBLE_PARTICIPANTS && userIds.size - MAX_VISIBLE_PARTICIPANTS > 1) {
            // Show the first participants individually
            userIds.subList(0, MAX_VISIBLE_PARTICIPANTS).map { buildParticipantItem(it) }
                .let { items.addAll(it) }
            // Summarize the rest in a single see-more item
            items.add(
                DrawerItem.AudienceItem(
                    userIds.size - MAX_VISIBLE_PARTICIPANTS,
                    audienceType
                )
            )
        } else {
            // Show every participant
            userIds.map { buildParticipantItem(it) }.let { items.addAll(it) }
        }
    }

    private fun fetchThread(): ExpandedThread? {
        return ModelCache.ThreadCache.instance.getById(threadId)
    }

    private val currentUserStore: UserSession by inject()
    private val featureFlags: GateKeeperStore by inject()

    // -------------------------------------------------------------------------
    // Public interface
    // -------------------------------------------------------------------------

    private val _items = MutableLiveData<List<DrawerItem>>()
    private val _title = MutableLiveData<String>()
    private val audienceSource = ThreadAudienceSource(threadId)

    /**
     * Kotlin runs initializers in declaration order, and reloadItems reads audienceSource,
     * currentUserStore and featureFlags. This block must therefore stay below all of them.
     */
    init {
        observeSources()
        reloadItems()
    }

    val items: LiveData<List<DrawerItem>> get() = _items
    val title: LiveData<String> get() = _title

    // -------------------------------------------------------------------------
    // Source observation
    // -------------------------------------------------------------------------
    private fun observeSources() {

        ModelCache.ThreadCache.instance.updates.addObserver(this, this::onThreadsChanged)
        audienceSource.updates.addObserver(this) { onAudienceChanged() }
    }

    private fun onThreadsChanged(threads: Collection<ExpandedThread>?) {
        // Reloads only when the updated batch contains this thread; null or unrelated batches are
        // ignored.
        if (threads?.firstOrNull { it.uid == threadId } != null) {
            reloadItems()
        }
    }

    private fun onAudienceChanged() {
        reloadItems()
    }

    @OptIn(ExperimentalStdlibApi::class)
    private fun reloadItems() {
        // A thread missing from the cache updates neither LiveData, so observers keep whatever
        // they last received.
        val thread = fetchThread() ?: return

        // Emit title
        _title.value = thread.title

        val items = buildList {
            // Audience section
            addAll(buildAudienceItems())
            // Attachments section
            addAll(buildAttachmentItems(thread))
            // Actions section
            addAll(buildActionItems(thread))
        }

        _items.value = items
    }

    /**
     * When the user is not cached, avatar and title stay null. Seen state falls back to UNSEEN.
     * isPinned is true only when the user has an active follow-up on this thread.
     */
    private fun buildParticipantItem(userId: String): DrawerItem.ThreadItem {
        val thread = fetchThread()
        val user = ModelCache.UserCache.instance.getById(userId)
        return DrawerItem.ThreadItem(
            userId = userId,
            avatarUrl = user?.avatarUrl(),
            title = user?.displayName(),
            seenState = fetchThread()?.seenStateForParticipant(userId) ?: ThreadSeenState.UNSEEN,
            isPinned = thread?.activeFollowUpsForUser(userId)?.isNotEmpty() ?: false,
        )
    }

    @OptIn(ExperimentalStdlibApi::class)
    private fun buildActionItems(thread: ExpandedThread): List<DrawerItem> {
        val currentUserId = currentUserStore.getUserId()
        // Actions are listed in display order. THREAD_HISTORY appears only while its gate is on.
        // The follow-up entry appears only while THREADS_TWO is off: it is COMPLETE_FOLLOW_UP when
        // the current user has this thread marked, otherwise FOLLOW_UP. DELETE_THREAD is added
        // when actorId equals the current user id.
        val visibleActions = mutableListOf<ThreadAction>().apply {
            add(ThreadAction.ADD_SOMEONE)
            add(ThreadAction.EDIT_THREAD)
            if (featureFlags.isGateEnabled(GateKeeperStore.Gate.THREAD_HISTORY)) {
                add(ThreadAction.THREAD_HISTORY)
            }
            add(ThreadAction.SHARE_THREAD)
            add(ThreadAction.NOTIFICATION_SETTINGS)
            if (!featureFlags.isGateEnabled(GateKeeperStore.Gate.THREADS_TWO)) {
                if (currentUserId != null && thread.isContentMarkedForFollowUpByUser(
                        currentUserId,
                        thread.uid
                    )
                ) {
                    add(ThreadAction.COMPLETE_FOLLOW_UP)
                } else {
                    add(ThreadAction.FOLLOW_UP)
                }
            }
            if (thread.actorId == currentUserId) {
                add(ThreadAction.DELETE_THREAD)
            }
        }

        return buildList {
            add(DrawerItem.DrawerHeaderItem.ActionsHeader)
            // Each item gets its index and the action count, for example indexes 0 to 5 with size
            // 6.
            addAll(visibleActions.mapIndexed { index, action ->
                DrawerItem.ThreadActionItem(thread.uid, action, index, visibleActions.size)
            })
        }
    }

    // -------------------------------------------------------------------------
    // Cleanup
    // -------------------------------------------------------------------------

    override fun onCleared() {
        super.onCleared()
        // Unregisters using the same owner key the observers were added with, so the cache and
        // audience source stop calling a cleared ViewModel.
        ModelCache.ThreadCache.instance.updates.removeObserver(this)
        audienceSource.updates.removeObserver(this)
        audienceSource.close()
    }
}
