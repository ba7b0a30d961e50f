/*
 * Shows text cut to a maximum number of lines, ending in an ellipsis and a tappable label that
 * expands it. setContent stores the full string, displays it and registers a one-shot layout
 * listener. After the next layout, if fewer characters fit than the string holds, truncate
 * rebuilds the text with the label as a colored clickable span. Tapping the label lifts the line
 * limit and restores the stored content. Size changes are reported to onHeightChanged observers.
 */
package com.zentelor.android.ui.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.zentelor.android.R
import kotlin.math.min
import app.core.WeakObserverList
import app.core.ObserverExtensionsKt.notifyObservers

class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.expandableTextViewDefaultStyle) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var showMoreColor: Int = 0
    private var showMoreText: String
    private val ellipsis: String
    private var maxCollapsedLines = Integer.MAX_VALUE
    private var collapsed = true
    val onHeightChanged = WeakObserverList<Unit>()
    private var content: String? = null

    init {
        ellipsis = context.getString(R.string.ellipsis)
        val a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView, defStyleAttr, 0)
        showMoreColor = a.getColor(0, 0)
        maxCollapsedLines = a.getInt(2, maxCollapsedLines)
        val showMoreTextId = a.getResourceId(1, R.string.see_more)
        showMoreText = context.getString(showMoreTextId)
        a.recycle()
        setCollapsed(true)
        setContent(text.toString())
    }

    fun setContent(value: String?) {
        // Equal content returns early, so a repeated call neither collapses the view again nor
        // adds another layout listener.
        if (value == content) {
            return
        }
        setCollapsed(true)
        content = value
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Runs after the new text has been laid out, when the layout reflects the
                // collapsed line limit.
                val length = computeVisibleText(this@ExpandableTextView)?.length ?: 0
                if (length < (value?.length ?: 0)) {
                    truncate()
                }
                // Removing itself limits the check to a single layout pass.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        text = value
    }

    private fun truncate() {
        if (!collapsed)
            return
        val visibleText = computeVisibleText(this) ?: return
        // Room for the suffix: with a one-character ellipsis and an eight-character label, 15
        // characters are dropped from a 100-character visible text, which leaves 85 plus the
        // ellipsis, a space and the label, 95 in all.
        val cutStart = ellipsis.length + showMoreText.length + 6
        val collapsedText = visibleText.substring(0, (visibleText.length - cutStart).coerceAtLeast(0)) + ellipsis + " " + showMoreText
        collapsed = true
        text = collapsedText
        val spannable = SpannableString(text)
        // Both spans cover the last showMoreText.length characters, which is exactly the label.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                setCollapsed(false)
                text = content
            }
        }, text.length - showMoreText.length, text.length, 0)
        spannable.setSpan(
            ForegroundColorSpan(showMoreColor),
            text.length - showMoreText.length, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The ClickableSpan only receives taps when LinkMovementMethod is set.
        movementMethod = LinkMovementMethod.getInstance()
        setText(spannable, TextView.BufferType.SPANNABLE)
    }

    private fun setCollapsed(collapsed: Boolean) {
        this.collapsed = collapsed
        maxLines = if (collapsed) maxCollapsedLines else Integer.MAX_VALUE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        notifyObservers(onHeightChanged)
    }

    companion object {

        private fun computeVisibleText(view: TextView) : String? {
            if (TextUtils.isEmpty(view.text)) {
                return null
            }
            val layout = view.layout
            if (layout != null) {
                // Text with fewer lines than the limit uses its own last line; the end offset of
                // that line bounds the visible characters.
                val lastVisibleLine = min(layout.lineCount, view.maxLines) - 1
                val lineEnd = layout.getLineEnd(lastVisibleLine)
                val string = view.text.toString()
                return string.substring(0, lineEnd)
            }
            return null
        }
    }
}
