package app.notification.settings

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.contenttask.ContentTaskManager
import app.navigation.BaseTabController
import app.resources.ResourceIds
import app.richtext.RichTextCodec
import com.zentelor.android.R
import com.zentelor.android.data.models.ContentTask
import com.zentelor.android.ui.widget.toolbar.SmallToolbar
import org.koin.core.component.inject
import toolbar.TextToolbarItem
import toolbar.ToolbarClicks
import java.util.UUID

/**
 * The FEEDBACK_REPORTER modal: a title and a text, sent as a [ContentTask.SendFeedback] through
 * the content task queue, which posts it as a support ticket. The modal closes once it is queued.
 */
class FeedbackReporterController(args: Bundle) : BaseTabController(args) {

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
        }
    }

    private fun send() {
        val view = view ?: return
        val text = view.findViewById<EditText>(ResourceIds.edit_text_view).text.toString()
        if (text.isBlank()) return
        val title = view.findViewById<EditText>(ResourceIds.title).text.toString()
        contentTaskManager.addTask(
            ContentTask.SendFeedback(
                pendingAttachmentIds = null,
                sessionId = UUID.randomUUID().toString(),
                title = title,
                documentString = documentConverter.toJson(documentConverter.toDocument(SpannableStringBuilder(text)))
            )
        )
        activity?.finish()
    }
}
