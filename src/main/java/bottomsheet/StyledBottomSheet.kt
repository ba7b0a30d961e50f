/*
 * Builds a bottom sheet from a shared window layout holding a close button, image, message and
 * action button, and places a subclass's view from createContent into its content frame.
 * BaseBottomSheet.show inflates this layout only while container is unset, so later shows reuse
 * the same views. The setters find their view in container on every call, so subclasses call them
 * after the first show.
 */
package bottomsheet

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import app.resources.ResourceIds
import app.viewutil.loadImage
import com.zentelor.android.R
import com.zentelor.android.ui.widget.RoundedButton
import de.hdodenhof.circleimageview.CircleImageView

abstract class StyledBottomSheet(
    private val context: Context,
) : BaseBottomSheet(context) {
    /**
     * Initializing this is what needsContent checks. The setters below throw
     * UninitializedPropertyAccessException if called before inflateContent, that is, before the
     * first show.
     */
    private lateinit var container: ViewGroup

    abstract fun createContent(inflater: LayoutInflater, container: ViewGroup): View

    private fun onCloseClicked(view: View) {
        // Setting the state to hidden makes BaseBottomSheet's callback cancel the dialog and call
        // onHidden.
        hide()
    }

    /**
     * Final, so every subclass gets the shared frame; container is assigned first, which turns
     * needsContent false, and setContentView runs last so the dialog receives the fully built
     * window and installs its behavior callback.
     */
    final override fun inflateContent() {
        container = View.inflate(context, R.layout.layout_styled_bottom_sheet_window, null) as ViewGroup
        val inflater = LayoutInflater.from(container.context)
        container.findViewById<RoundedButton>(ResourceIds.layout_styled_bottom_sheet_window_layout_close).setOnClickListener {
            onCloseClicked(it)
        }
        // createContent runs once per sheet, here, and its view is appended to the content frame.
        container.findViewById<FrameLayout>(ResourceIds.layout_styled_bottom_sheet_window_layout_content).addView(
            createContent(inflater, container)
        )
        setContentView(container)
    }

    final override fun needsContent(): Boolean = !::container.isInitialized

    fun hideIconAndCenterText() {
        val imageView = container.findViewById<CircleImageView>(ResourceIds.layout_styled_bottom_sheet_window_image)
        imageView.visibility = View.GONE
        val messageTextView = container.findViewById<TextView>(ResourceIds.layout_styled_bottom_sheet_window_message)
        messageTextView.gravity = Gravity.CENTER
    }

    fun setMessage(message: CharSequence) {
        val messageTextView = container.findViewById<TextView>(ResourceIds.layout_styled_bottom_sheet_window_message)
        messageTextView.text = message
    }

    fun setImageBackground(drawableId: Int) {
        val imageView = container.findViewById<CircleImageView>(ResourceIds.layout_styled_bottom_sheet_window_image)
        imageView.setBackgroundResource(drawableId)
    }

    fun setImageUrl(url: String) {
        val imageView = container.findViewById<CircleImageView>(ResourceIds.layout_styled_bottom_sheet_window_image)
        loadImage(imageView, url)
    }

    fun setButton(message: CharSequence, clickListener: View.OnClickListener) {
        val button: Button = container.findViewById<RoundedButton>(ResourceIds.layout_styled_bottom_sheet_window_button)
        // The button is made visible each time a label and listener are set.
        button.visibility = View.VISIBLE
        button.text = message
        button.setOnClickListener(clickListener)
    }
}
