/*
 * Connects a rich-text editor to its formatting toolbar and to attachment views drawn over the
 * text. The init block fills the toolbar with two action entries and nine styles. It sends toolbar
 * style picks into the editor and the editor's active styles back to the toolbar. It routes image
 * and voice-memo picks through runtime permission checks to the Listener. On each text change the
 * attachment views are unbound and rebound before observers of textChanges hear of it. Attachments
 * resolve from the list given to setTextAndAttachments, or from files tracked locally by path.
 */
package app.mentions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.cache.ModelCache
import app.core.PermissionResultListener
import app.core.WeakObserverList
import app.format.node.WidgetNode
import app.richtext.SpanExtractor
import app.richtext.WidgetViewProviderManager
import app.richtext.blocks.AttachmentSetViewProvider
import app.richtext2.AttachmentInfo
import app.richtext3.BlockStyle
import app.richtext3.MarkStyle
import app.richtext3.QuoteBlockStyle
import app.richtext3.Style
import audio.VoiceMemo
import app.spans.SpanViewBinder
import com.zentelor.android.R
import com.zentelor.android.data.models.Attachment
import com.zentelor.android.data.models.PendingAttachment
import com.zentelor.android.data.models.RenderableAttachment
import com.zentelor.android.ui.widget.content.ContentEditTextView
import com.zentelor.android.ui.widget.content.TextActionType
import com.zentelor.android.ui.widget.content.TextActionsView
import org.koin.core.component.KoinComponent
import ui.base.BaseController
import java.lang.ref.WeakReference

class ComposerPresenter(
    context: Context,
    controller: BaseController,
    private val textActionsView: TextActionsView,
    private val editTextView: ContentEditTextView,
    private val editTextViewContainer: ViewGroup,
    private val listener: Listener? = null
) : AttachmentSetViewProvider.AttachmentDelegate,
    ContentEditTextView.TextStylesProvider,
    SpanViewBinder.Listener<WidgetNode>,
    PermissionResultListener,
    KoinComponent {

    /**
     * Each callback fires right away when the permission is already held, or later from
     * onPermissionResult once the prompt is granted.
     */
    interface Listener {
        fun onImagePickRequested()

        fun onVoiceMemoRequested()
    }

    /**
     * Observers get the new text after the attachment views have been rebound for it.
     */
    val textChanges = WeakObserverList<CharSequence>()

    private val attachmentBinder = SpanViewBinder<WidgetNode>(editTextViewContainer, editTextView, this)

    /**
     * Attachments already stored elsewhere, matched by uid in resolveAttachment for spans that
     * carry no local path.
     */
    private var attachments: List<Attachment> = emptyList()
    /**
     * Tracks files added in this composer by their local path; image, voice memo and pending
     * attachments all go through it.
     */
    private val spanTracker = AttachmentManager(editTextView)

    /**
     * Held weakly, so the presenter does not keep the controller alive. Each permission helper
     * gives up when the reference has been cleared.
     */
    private val ui: WeakReference<BaseController> =
        WeakReference(controller)

    init {
        attachmentBinder.setProvider(
            WidgetViewProviderManager.create(
                context,
                this@ComposerPresenter,
                true
            )
        )

        // Rebinding comes first, so textChanges observers run against views that already match the
        // edited text.
        editTextView.onTextChanged.addObserver(this@ComposerPresenter) {
            refreshSpans()
            textChanges.notifyObservers(it)
        }
        editTextView.onActiveStylesAtSelectionChanged.addObserver(this) {
            textActionsView.setActiveStyles(it)
        }

        // The list order is the toolbar order: voice memo, image picker, four mark styles, two
        // list styles, two headings, then quote. The list and quote styles are created fresh here;
        // the others use shared instances.
        textActionsView.textActions = (
            listOf(
                ComposerItem.ActionItem(TextActionType.VOICE_MEMO, R.drawable.ic_voice_msg),
                ComposerItem.ActionItem(TextActionType.IMAGE_PICKER, R.drawable.ic_image),
                ComposerItem.StyleItem(MarkStyle.BoldStyle.instance),
                ComposerItem.StyleItem(MarkStyle.ItalicStyle.instance),
                ComposerItem.StyleItem(MarkStyle.UnderlineStyle.instance),
                ComposerItem.StyleItem(MarkStyle.StrikethroughStyle.instance),
                ComposerItem.StyleItem(BlockStyle.UnorderedListStyle()),
                ComposerItem.StyleItem(BlockStyle.OrderedListStyle()),
                ComposerItem.StyleItem(BlockStyle.Heading2Style.instance),
                ComposerItem.StyleItem(BlockStyle.Heading3Style.instance),
                ComposerItem.StyleItem(QuoteBlockStyle())
            )
        )

        // Focus is requested first so that the style change goes to an editor that has focus.
        textActionsView.onTextStyleSelected.addObserver(this) { action ->
            if (!editTextView.hasFocus()) {
                editTextView.requestFocus()
            }
            editTextView.setTextStyle(
                action.style,
                action.selected
            )
        }

        // When the permission is missing, only the prompt is shown here. The listener call then
        // waits for onPermissionResult with the matching request code.
        textActionsView.onActivitySelected.addObserver(this) { action ->
            when (action) {
                TextActionType.IMAGE_PICKER -> {
                    if (hasStoragePermission()) {
                        listener?.onImagePickRequested()
                    } else {
                        requestStoragePermission()
                    }
                }
                TextActionType.VOICE_MEMO -> {
                    if (hasAudioPermission()) {
                        listener?.onVoiceMemoRequested()
                    } else {
                        requestAudioPermission()
                    }
                }
                TextActionType.INDENT -> TODO()
                TextActionType.DEDENT -> TODO()
                else -> {}
            }
        }

        ModelCache.UserListCache.instance.refreshOnce()

        // From here on, the editor asks getTextStyles, which returns the styles currently active
        // in the toolbar.
        editTextView.setTextStylesProvider(this)
    }

    /**
     * Reports false when the controller has been collected or has no activity.
     */
    private fun hasStoragePermission(): Boolean {
        val ui = ui.get() ?: return false
        val activity = ui.activity ?: return false
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasAudioPermission(): Boolean {
        val ui = ui.get() ?: return false
        val activity = ui.activity ?: return false
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Registers this presenter as a listener before prompting, so that the result reaches
     * onPermissionResult.
     */
    private fun requestStoragePermission() {
        val ui = ui.get() ?: return
        ui.addPermissionListener(this)
        ui.requestPermissions(
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            PERMISSION_READ_EXTERNAL_STORAGE
        )
    }

    private fun requestAudioPermission() {
        val ui = ui.get() ?: return
        ui.addPermissionListener(this)
        ui.requestPermissions(
            arrayOf(Manifest.permission.RECORD_AUDIO),
            PERMISSION_AUDIO_RECORD
        )
    }

    /**
     * A span with no local path refers to a stored attachment, looked up by uid. One with a path
     * was added in this composer and comes from spanTracker. A match from the list must be a
     * RenderableAttachment for the cast; no match stays null.
     */
    override fun resolveAttachment(attachmentInfo: AttachmentInfo): RenderableAttachment? {
        val localPath = attachmentInfo.localPath
        return if (localPath == null) {
            attachments.find { it.uid == attachmentInfo.uid } as RenderableAttachment?
        } else {
            spanTracker.findByLocalPath(localPath)
        }
    }

    override fun onAttachmentSelected(attachment: RenderableAttachment) {
        // Selecting an attachment has no effect in the composer.
    }

    override fun onPermissionResult(
        controller: BaseController,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // If grantResults is empty, getOrNull(0) yields null, which matches neither branch, so
        // nothing happens. Request codes other than these two are ignored.
        when (requestCode) {
            PERMISSION_READ_EXTERNAL_STORAGE -> {
                val permissionResult = grantResults.getOrNull(0)
                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                    listener?.onImagePickRequested()
                } else if (permissionResult == PackageManager.PERMISSION_DENIED) {
                    controller.onPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
            }
            PERMISSION_AUDIO_RECORD -> {
                val permissionResult = grantResults.getOrNull(0)
                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                    listener?.onVoiceMemoRequested()
                } else if (permissionResult == PackageManager.PERMISSION_DENIED) {
                    controller.onPermissionDenied(Manifest.permission.RECORD_AUDIO)
                }
            }
        }
    }

    override fun getTextStyles(): List<Style> =
        textActionsView.getActiveTextStyles()

    /**
     * SpanViewBinder callbacks read the widget spans and their start offsets from the editor's
     * current text.
     */
    override fun getSpans(): List<WidgetNode> {
        return SpanExtractor.extract(editTextView.text)
    }

    override fun getSpanStart(span: WidgetNode): Int {
        return editTextView.text.getSpanStart(span)
    }

    fun addImageAttachment(path: String) {
        spanTracker.addAttachment(path)
    }

    fun addVoiceMemo(voiceMemo: VoiceMemo) {
        spanTracker.addAttachment(voiceMemo.path)
    }

    /**
     * Unlike the two methods above, this updates a tracked entry instead of adding a path.
     */
    fun addPendingAttachment(pendingAttachment: PendingAttachment) {
        spanTracker.updateAttachment(pendingAttachment)
    }

    fun getPendingAttachments() = spanTracker.getPendingAttachments()

    /**
     * Views are always unbound. They are bound again only once the container has a nonzero width,
     * so before layout they stay unbound.
     */
    fun refreshSpans() {
        attachmentBinder.unbind()
        if (editTextViewContainer.width > 0) {
            attachmentBinder.bind()
        }
    }

    fun setTextAndAttachments(text: CharSequence?, attachments: List<Attachment> = emptyList()) {
        editTextView.setText(text, TextView.BufferType.EDITABLE)
        // Assigned before rebinding, so the new spans resolve by uid against the new list. Left at
        // its default, stored attachments find no match.
        this.attachments = attachments
        attachmentBinder.unbind()
        if (editTextViewContainer.width > 0) {
            attachmentBinder.bind()
        }
    }
}

// Request codes for the runtime permission prompts.
private const val PERMISSION_READ_EXTERNAL_STORAGE = 1
private const val PERMISSION_AUDIO_RECORD = 3
