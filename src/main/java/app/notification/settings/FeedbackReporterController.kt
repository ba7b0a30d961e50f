/*
 * Inflates the feedback layout, adds a text button to the small toolbar and gives the editor an
 * empty style list. Tapping the button runs send. send reads the title and body from the current
 * view, turns the body into a rich-text document serialized as JSON, queues it as one SendFeedback
 * task and finishes the hosting activity.
 */
package app.notification.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.richtext3.Style
import app.contenttask.ContentTaskManager
import app.navigation.BaseTabController
import app.resources.ResourceIds
import app.richtext.RichTextCodec
import com.zentelor.android.R
import com.zentelor.android.data.models.ContentTask
import com.zentelor.android.ui.widget.content.ContentEditTextView
import com.zentelor.android.ui.widget.toolbar.SmallToolbar
import org.koin.core.component.inject
import toolbar.TextToolbarItem
import toolbar.ToolbarClicks
import java.util.UUID

/**
 * The FEEDBACK_REPORTER modal: a title and a text, sent as a [ContentTask.SendFeedback] through
 * the content task queue, which posts it as a support ticket. The modal closes once it is queued.
 * The text is a [ContentEditTextView] without text actions, so every line is a plain paragraph of
 * the ticket's document.
 */
class FeedbackReporterController(args: Bundle) : BaseTabController(args) {

    /**
     * Both are resolved through Koin on first use.
     */
    private val contentTaskManager by inject<ContentTaskManager>()
    private val documentConverter by inject<RichTextCodec>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return inflater.inflate(R.layout.controller_feedback_reporter, container, false).apply {
            val toolbar = findViewById<SmallToolbar>(ResourceIds.small_toolbar)
            toolbar.title = context.getString(R.string.settings_send_feedback)
            toolbar.addToolbarTextButton(TextToolbarItem(context.getString(R.string.label_send_recorded_voice_message)),
                object : ToolbarClicks.ClickListener {
                    override fun onClick(toolbarItem: ToolbarClicks, v: View) {
                        send()
                    }
                })
            findViewById<ContentEditTextView>(ResourceIds.edit_text_view).setTextStylesProvider(object : ContentEditTextView.TextStylesProvider {
                override fun getTextStyles(): List<Style> = emptyList()
            })
        }
    }

    private fun send() {
        // Once the view is destroyed, nothing is sent.
        val view = view ?: return
        val body = view.findViewById<ContentEditTextView>(ResourceIds.edit_text_view)
        // Zero-width spaces are stripped first, so a body of only those and whitespace counts as
        // empty and nothing is queued. The title is not checked and may be empty.
        if (body.text.toString().replace("\u200B", "").isBlank()) return
        val title = view.findViewById<EditText>(ResourceIds.title).text.toString()
        // Each send gets a new random session id and carries no pending attachments.
        contentTaskManager.addTask(
            ContentTask.SendFeedback(
                pendingAttachmentIds = null,
                sessionId = UUID.randomUUID().toString(),
                title = title,
                documentString = documentConverter.toJson(documentConverter.toDocument(body.getTextForDocumentConversion()))
            )
        )
        // The activity closes right after queuing, without waiting for the task to run.
        activity?.finish()
    }
}
