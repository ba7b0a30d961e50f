/*
 * Keeps the compose toolbar in step with the title EditText: a compact copy of the title, a
 * remaining-character counter and a tap-to-add hint. Each title edit updates the compact copy and
 * the counter, then is forwarded to ToolbarCallbacks. ToolbarCallbacks also gets clicks from the
 * hint, the compact title, the media button and the submit button. A scroll listener on the root's
 * view tree compares the editor's on-screen rectangle with the scroll view's. It fades the compact
 * title and hint out while the editor is on screen and back in while it is not. The listener stays
 * attached until detachScrollListener is called.
 */
package app.compose

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Rect
import android.text.Editable
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import app.resources.ResourceIds
import app.text.SimpleTextWatcher
import com.zentelor.android.R
import com.zentelor.android.ui.widget.RoundedImageButton

class ToolbarTitleController(
    private val root: View,
    delegate: ToolbarCallbacks
) {

    private val scrollView = root.findViewById<ScrollView>(ResourceIds.composeScrollView)
    private val titleEditor = root.findViewById<EditText>(ResourceIds.titleInput)
    private val smallTitle = root.findViewById<TextView>(ResourceIds.smallTitle)
    private val charCountLabel = root.findViewById<TextView>(ResourceIds.titleCharCount)
    private val tapToAddLabel = root.findViewById<TextView>(ResourceIds.tapToAddLabel)
    private val mediaButton = root.findViewById<RoundedImageButton>(ResourceIds.mediaButton)
    private val submitButton = root.findViewById<Button>(ResourceIds.submitButton)

    /**
     * The remaining count is titleLimit minus the title length; with a limit of 100 and 105
     * characters typed, the label reads -5.
     */
    private val titleLimit = root.resources.getInteger(R.integer.thread_title_character_limit)
    private val fullTextSize by lazy { root.resources.getDimension(R.dimen.toolbar_small_title_full_text_size) }
    private val minTextSize by lazy { root.resources.getDimension(R.dimen.toolbar_small_title_min_text_size) }

    /**
     * Holds the last result of isSmallTitleVisible, so repeated scroll ticks with no change skip
     * the animations.
     */
    private var smallTitleVisible = false

    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { updateTitleVisibility() }

    init {
        smallTitle.setOnClickListener {
            delegate.onTitleClicked()
            titleEditor.requestFocus()
        }
        tapToAddLabel.setOnClickListener {
            delegate.onTitleClicked()
            titleEditor.requestFocus()
        }

        // Fills the counter with the full limit before any text arrives.
        updateCharCount(null)
        titleEditor.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                setSmallTitleText(s?.toString())
                updateCharCount(s?.toString())
                delegate.onTitleChanged(s)
            }
        })

        mediaButton.setOnClickListener { delegate.onMediaClicked() }
        submitButton.setOnClickListener { delegate.onSubmitClicked() }

        // Perform initial update and try to focus title
        root.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        // Posted so it runs after layout, when the global rectangles and the text length are real;
        // force makes the first pass animate even if the computed state matches the false default.
        root.post {
            // put cursor at the end
            titleEditor.setSelection(titleEditor.text.length)
            // focus title
            titleEditor.requestFocus()
            // perform initial update
            updateTitleVisibility(true)
        }
    }

    private fun updateCharCount(s: CharSequence?) {
        charCountLabel.text = if (s.isNullOrEmpty()) {
            // Use full limit if empty
            titleLimit.toString()
        } else {
            (titleLimit - s.length).toString()
        }
    }

    private fun updateTitleVisibility(force: Boolean = false) {
        val visible = isSmallTitleVisible()
        if (smallTitleVisible == visible && !force) {
            // No change
            return
        }

        smallTitleVisible = visible
        // true means the editor lies within the scroll view's visible area, so the compact title
        // and the hint fade out.
        if (visible) {
            animateVisibility(smallTitle, View.GONE)
            animateVisibility(tapToAddLabel, View.GONE)
        } else {
            animateVisibility(smallTitle, View.VISIBLE)
            // Only show "tap to add" label if title blank
            val title = getTitleText()
            // When the title has text, the hint keeps whatever state it already had.
            if (title.isEmpty()) {
                animateVisibility(tapToAddLabel, View.VISIBLE)
            }
        }
    }

    private fun animateVisibility(view: View, visibility: Int) {
        val targetAlpha = when (visibility) {
            View.VISIBLE -> 1f
            else -> 0f
        }

        view.animate()
            .alpha(targetAlpha)
            .setDuration(150)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Visibility changes only when the 150 ms alpha animation ends, so a view
                    // fading to GONE still takes layout space until then.
                    view.visibility = visibility
                }
            })
    }

    private fun isSmallTitleVisible(): Boolean {
        if (!titleEditor.isShown) {
            // If not shown, definitely not visible.
            return false
        }

        titleEditor.getGlobalVisibleRect(editorRect)
        scrollView.getGlobalVisibleRect(scrollRect)
        // Rect.intersect overwrites editorRect with the overlap and returns false when the two
        // rectangles do not meet.
        return editorRect.intersect(scrollRect)
    }

    /**
     * Each scroll callback reuses these instead of allocating new ones. They are initialized after
     * the init block, which reaches them only through the posted runnable and the scroll listener,
     * both of which run later.
     */
    private val editorRect = Rect()
    private val scrollRect = Rect()

    @JvmName("fullTextSizePx")
    private fun getFullTextSize(): Float {
        return fullTextSize
    }

    @JvmName("minTextSizePx")
    private fun getMinTextSize(): Float {
        return minTextSize
    }

    private fun setSmallTitleSize(size: Float) {
        // Uses COMPLEX_UNIT_PX because getDimension already returns pixels.
        smallTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    private fun setSmallTitleText(s: CharSequence?) {
        smallTitle.text = s
        if (s.isNullOrEmpty()) {
            // Use min text size
            setSmallTitleSize(getMinTextSize())
        } else {
            // Title has data, use full text size
            setSmallTitleSize(getFullTextSize())
        }
    }

    fun detachScrollListener() {
        root.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
    }

    fun getTitleText(): String {
        return titleEditor.text.toString()
    }

    fun setSubmitEnabled(enabled: Boolean) {
        submitButton.isEnabled = enabled
    }

    fun setSubmitText(text: CharSequence) {
        submitButton.text = text
    }

    fun setTitleText(text: CharSequence?) {
        // setText fires the TextWatcher, so the counter, the compact title and onTitleChanged
        // update here as well; setSmallTitleText then runs a second time.
        titleEditor.setText(text)
        setSmallTitleText(text)
    }

    interface ToolbarCallbacks {

        fun onTitleClicked()
        fun onTitleChanged(s: CharSequence?)
        fun onMediaClicked()
        fun onSubmitClicked()

    }

}
