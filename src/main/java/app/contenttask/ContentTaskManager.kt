/*
 * Runs content-creation tasks that depend on uploaded attachments. addTask saves a task, starts
 * uploads for its pending attachments and tries to send the create request, which only goes out
 * once every attachment is uploaded. Upload results from uploadService update the attachment,
 * notify attachment observers and retry sendRequest for each task that references it. Server
 * responses delete the task on success or mark it ERROR, and finishTask reports every status
 * change to taskUpdates observers. In-flight calls are kept in requests, keyed by task uid, so
 * that they can be cancelled.
 */
package app.contenttask

import analytics.Analytics2
import app.api.BaseResponseCallback
import app.api.Result
import app.api.ThreadsAPI
import app.core.FileUploader
import app.core.WeakObserverList
import com.zentelor.android.data.models.ContentTask
import com.zentelor.android.data.models.CreateContentResponse
import com.zentelor.android.data.models.FileType
import com.zentelor.android.data.models.PendingAttachment
import com.zentelor.android.data.models.Status
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Call

class ContentTaskManager : KoinComponent {
    /**
     * uid carries the server response uid when a task completes and is null for the IN_PROGRESS
     * and ERROR updates.
     */
    class TaskUpdate(val task: ContentTask, val uid: String?)

    private val uploadService: FileUploader by inject()
    private val requestService: ThreadsAPI by inject()

    val taskUpdates = WeakObserverList<TaskUpdate>()
    private val attachmentUpdates = WeakObserverList<PendingAttachment>()
    val taskUpdates2: WeakObserverList<TaskUpdate> get() = taskUpdates
    val attachmentUpdates2: WeakObserverList<PendingAttachment> get() = attachmentUpdates

    /**
     * Holds only calls that have been enqueued and not yet answered or cancelled; entries are
     * removed on response, on cancelTask and on session replacement.
     */
    private val requests = mutableMapOf<String, Call<CreateContentResponse>>()

    init {
        // Order matters: completed tasks are dropped first, so removeUnusedAttachments then also
        // prunes their attachments, before any upload result can arrive through the subscription.
        resetStaleTasks()
        removeUnusedAttachments()
        subscribeToUploads()
    }

    fun addTask(task: ContentTask) {
        task.save()

        Analytics2.log("ContentTaskManager", "adding task ${task.uid}")

        removeTasksForSession(task.sessionId)

        val attachments = task.pendingAttachmentIds ?: listOf()
        for (attachmentId in attachments) {
            val a = PendingAttachment.store[attachmentId]
            // Uploads that are already running or finished are not restarted.
            if (a != null && (a.uploadStatus == Status.ERROR || a.uploadStatus == Status.NOT_STARTED)) {
                startUpload(a)
            }
        }

        // If any attachment is not yet uploaded this returns without sending, and the
        // upload-result observer calls it again later.
        sendRequest(task)

        finishTask(task, Status.IN_PROGRESS)
    }

    /**
     * Cancelling the call makes the callback skip onTaskResponse, so no observer sees a final
     * status for this task.
     */
    fun cancelTask(task: ContentTask) {
        requests[task.uid]?.cancel()
        requests.remove(task.uid)

        ContentTask.store.remove(task.uid)
    }

    fun createPendingAttachment(localPath: String): PendingAttachment {
        val pendingAttachment = PendingAttachment(localFilePath = localPath)
        pendingAttachment.save()
        startUpload(pendingAttachment)
        return pendingAttachment
    }

    private fun allAttachmentsReady(t: ContentTask): Boolean {
        // A task with null attachment ids counts as ready. For ids [a, b], where a is uploaded and
        // b is missing from the store, the result is false and one log entry is written.
        val attachments = t.pendingAttachmentIds ?: return true
        // every attachment is checked so that each missing one gets logged
        var ready = true
        for (attachmentId in attachments) {
            val a = PendingAttachment.store[attachmentId]
            ready = if (a != null) {
                ready && a.isUploaded
            } else {
                Analytics2.log("ContentTaskManager", "missing pending attachment")
                false
            }
        }
        return ready
    }

    private fun removeTasksForSession(sessionId: String) {
        val tasksToRemove = ContentTask.store.getAllModels().filter { it.sessionId == sessionId }
        tasksToRemove.forEach {
            requests[it.uid]?.cancel()
            requests.remove(it.uid)
        }
        ContentTask.store.removeAll(tasksToRemove.map { it.uid })
    }

    private fun resetStaleTasks() {
        val tasksToCancel = mutableListOf<String>()
        ContentTask.store.getAllModels().forEach {
            // For example, stored tasks with statuses IN_PROGRESS, COMPLETE and ERROR end up as
            // NOT_STARTED, removed and NOT_STARTED.
            when (it.status) {
                Status.NOT_STARTED, Status.IN_PROGRESS -> {
                    it.updateStatus(Status.NOT_STARTED)
                }
                Status.COMPLETE -> {
                    tasksToCancel.add(it.uid)
                }
                else -> {
                    it.updateStatus(Status.NOT_STARTED)
                }
            }
        }

        // remove the completed tasks
        ContentTask.store.removeAll(tasksToCancel)
    }

    private fun removeUnusedAttachments() {
        // Collects the ids referenced by any stored task; stored attachments outside this set are
        // deleted.
        val attachmentIds = ContentTask.store.getAllModels().map { it.pendingAttachmentIds ?: listOf() }.flatten().toSet()
        val attachmentsToRemove = PendingAttachment.store.getAllModels().filter { !attachmentIds.contains(it.uid) }.map { it.uid }
        Analytics2.log("ContentTaskManager", "removing unused attachments: $attachmentsToRemove")
        PendingAttachment.store.removeAll(attachmentsToRemove)
    }

    private fun onAttachmentUploaded(task: ContentTask, attachment: PendingAttachment) {
        // Without a server file id the task cannot use the attachment, so nothing is retried.
        val serverFileId = attachment.serverFileId ?: return
        task.handleAttachmentUploaded(attachment.uid, serverFileId)
        sendRequest(task)
    }

    private fun onTaskResponse(task: ContentTask, result: Result<CreateContentResponse>) {
        // Only Success deletes the task and its attachments. Any other result keeps the task
        // stored as ERROR, and the next resetStaleTasks sets it back to NOT_STARTED.
        if (result is Result.Success) {
            ContentTask.store.remove(task.uid)
            task.pendingAttachmentIds?.let { PendingAttachment.store.removeAll(it) }
            val response = result.value
            // The response uid becomes the TaskUpdate uid, or null when the response body is null.
            finishTask(task, Status.COMPLETE, response?.uid)
        } else {
            finishTask(task, Status.ERROR)
        }

        requests.remove(task.uid)
    }

    private fun findTasksWithAttachment(a: PendingAttachment): List<ContentTask> {
        return ContentTask.store.getAllModels().filter { it.hasAttachment(a) }
    }

    private fun finishTask(t: ContentTask, status: Status, messageId: String? = null) {
        t.updateStatus(status)
        taskUpdates.notifyObservers(TaskUpdate(t, messageId))
    }

    private fun subscribeToUploads() {
        uploadService.results.addObserver(this) { uploadResult ->
            val attachment = PendingAttachment.store[uploadResult.uploadId] ?: return@addObserver
            Analytics2.log("ContentTaskManager", "file upload result for attachment ${uploadResult.uploadId} with result ${uploadResult.result}")
            val fileResult = uploadResult.result
            if (fileResult is Result.Success) {
                // A Success with a null value leaves the status unchanged, but observers are
                // still notified and tasks still processed.
                fileResult.value?.let {
                    attachment.uploadedFile = it
                    attachment.setStatus(Status.COMPLETE)
                }
            } else {
                attachment.setStatus(Status.ERROR)
            }

            attachmentUpdates2.notifyObservers(attachment)
            // Every task that references the attachment is visited, including after an ERROR
            // result, where onAttachmentUploaded returns early.
            for (task in findTasksWithAttachment(attachment)) {
                onAttachmentUploaded(task, attachment)
            }
        }
    }

    private fun sendRequest(t: ContentTask) {
        if (!allAttachmentsReady(t)) return

        val request = t.getRequest(requestService)
        // The request is stored before enqueue, so cancelTask and removeTasksForSession can reach it
        // while it is in flight.
        requests[t.uid] = request
        request.enqueue(object : BaseResponseCallback<CreateContentResponse>() {
            override fun onResult(result: Result<CreateContentResponse>) {
                // A call cancelled by cancelTask or removeTasksForSession may still deliver a
                // result, and this check keeps it from finishing a removed task.
                if (!request.isCanceled) {
                    onTaskResponse(t, result)
                }
            }
        })
    }

    private fun startUpload(attachment: PendingAttachment) {
        Analytics2.log("ContentTaskManager", "uploading pending attachment ${attachment.uid}")
        uploadService.uploadFile(attachment.uid, attachment.localFilePath, attachment.mimeType?.jsonValue() ?: "", FileType.ATTACHMENT)
    }

    companion object
}
