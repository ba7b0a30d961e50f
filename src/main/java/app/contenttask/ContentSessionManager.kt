/*
 * Keeps one ContentSessionManager per session id in the companion registry, and getOrCreate is the
 * only way to get one because the constructor is private. Each new instance subscribes to the
 * injected ContentTaskManager's task and attachment observer lists and pushes what arrives into
 * two queues. Callers read the queues through attachments and taskUpdates2, or watch them through
 * the queues' observer lists, and call release to drop the registry entry and unsubscribe.
 */
package app.contenttask

import app.core.ThreadSafeQueue
import app.core.WeakObserverList
import com.zentelor.android.data.models.PendingAttachment
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ContentSessionManager private constructor(private val sessionId: String): KoinComponent {
    val sessionId2: String get() = sessionId

    private val taskUpdates = ThreadSafeQueue<ContentTaskManager.TaskUpdate>()
    private val attachmentUpdates = ThreadSafeQueue<PendingAttachment>()

    /**
     * Each read of these two properties calls drain() on its queue rather than returning a stored
     * list.
     */
    val attachments: List<PendingAttachment> get() { return attachmentUpdates.drain() }
    val taskUpdates2: List<ContentTaskManager.TaskUpdate> get() { return taskUpdates.drain() }

    val attachmentUpdatesFlow: WeakObserverList<ThreadSafeQueue<PendingAttachment>> = attachmentUpdates.getObservers()
    val taskUpdatesFlow: WeakObserverList<ThreadSafeQueue<ContentTaskManager.TaskUpdate>> = taskUpdates.getObservers()

    private val taskManager: ContentTaskManager by inject()

    init {
        // Subscribing here means every instance is wired to the manager as soon as it is built,
        // with this as the key that detach later removes.
        taskManager.taskUpdates2.addObserver(this) { onTaskUpdate(it) }
        // Attachment updates are not filtered by session, so every live session queues every
        // attachment update.
        taskManager.attachmentUpdates2.addObserver(this) { onAttachmentUpdate(it) }
    }

    fun detach() {
        taskManager.taskUpdates2.removeObserver(this)
        taskManager.attachmentUpdates2.removeObserver(this)
    }

    fun release() {
        SessionRegistry.release(sessionId)
    }

    private fun onTaskUpdate(update: ContentTaskManager.TaskUpdate) {
        // only queue updates belonging to this session
        if (update.task.sessionId == sessionId2) {
            taskUpdates.add(update)
        }
    }

    private fun onAttachmentUpdate(attachment: PendingAttachment) {
        attachmentUpdates.add(attachment)
    }

    companion object SessionRegistry {
        private val sessions = mutableMapOf<String, ContentSessionManager>()

        fun getOrCreate(sessionId: String): ContentSessionManager {
            // The return inside the lambda exits getOrCreate itself, since getOrElse is inline; a
            // second call with the same id then finds the stored instance.
            return sessions.getOrElse(sessionId) {
                val session = ContentSessionManager(sessionId)
                sessions[sessionId] = session
                return session
            }
        }

        fun release(sessionId: String) {
            // An id that is not registered does nothing; otherwise the removed instance also stops
            // receiving updates.
            sessions.remove(sessionId)?.detach()
        }
    }
}
