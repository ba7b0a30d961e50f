package app.spans

import android.text.Spannable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import base.NodeBase

/**
 * Lays views over spans of a TextView's text. The container must hold the TextView; each view is
 * placed, in container coordinates, where the layout draws its span, and sized by the provider.
 */
class SpanViewBinder<T : Any>(
    private val container: ViewGroup,
    private val textView: TextView,
    private val listener: Listener<T>
) {

    interface Listener<T> {
        fun getSpans(): List<T>

        /**
         * -1 when the span is not in the text.
         */
        fun getSpanStart(span: T): Int
    }

    /**
     * Creates, binds and measures the view of a span. A null view leaves the span without one.
     */
    interface ViewProvider<T> {
        fun createView(parent: ViewGroup, span: T): View?

        fun bindView(view: View, span: T)

        fun measure(span: T): SpanSize?
    }

    /**
     * A null side takes its size from the text: the text's width, or the line's height.
     */
    data class SpanSize(val width: Int? = null, val height: Int? = null)

    private var provider: ViewProvider<T>? = null

    /**
     * Views are kept per span, so binding again reuses them.
     */
    private val views = LinkedHashMap<T, View>()

    fun setProvider(provider: ViewProvider<T>) {
        this.provider = provider
        unbind()
    }

    /**
     * Measures every span, lays the text out again if a reserved size changed, then places the
     * views once the layout is ready.
     */
    fun bind() {
        val provider = provider ?: return
        val spans = listener.getSpans()
        var relayout = false
        val text = textView.text
        spans.forEach { span ->
            val size = provider.measure(span)
            if (span is NodeBase && span.setSize(size?.width, size?.height) && text is Spannable) {
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                if (start >= 0) {
                    // Setting the span again makes the layout measure it anew.
                    text.setSpan(span, start, end, text.getSpanFlags(span))
                    relayout = true
                }
            }
        }
        // Views of spans that are gone are dropped.
        views.keys.filter { it !in spans }.forEach { container.removeView(views.remove(it)) }
        if (relayout || textView.layout == null) {
            textView.requestLayout()
            textView.post { placeViews(provider, spans) }
        } else {
            placeViews(provider, spans)
        }
    }

    fun unbind() {
        views.values.forEach { container.removeView(it) }
        views.clear()
    }

    /**
     * Places the views again after the text changed.
     */
    fun invalidate() {
        if (container.width > 0) bind()
    }

    private fun placeViews(provider: ViewProvider<T>, spans: List<T>) {
        val layout = textView.layout ?: return
        spans.forEach { span ->
            val start = listener.getSpanStart(span)
            if (start < 0 || start > layout.text.length) {
                views.remove(span)?.let { container.removeView(it) }
                return@forEach
            }
            val view = views[span]?.also { provider.bindView(it, span) }
                ?: provider.createView(container, span)?.also { views[span] = it }
                ?: return@forEach
            val line = layout.getLineForOffset(start)
            val size = provider.measure(span)
            val left = textView.left + textView.totalPaddingLeft + layout.getPrimaryHorizontal(start).toInt()
            val top = textView.top + textView.totalPaddingTop + layout.getLineTop(line)
            val width = size?.width
                ?: (textView.width - textView.totalPaddingLeft - textView.totalPaddingRight)
            val height = size?.height ?: (layout.getLineBottom(line) - layout.getLineTop(line))
            val params = FrameLayout.LayoutParams(width, height).apply {
                leftMargin = left
                topMargin = top
            }
            if (view.parent == null) {
                container.addView(view, params)
            } else {
                view.layoutParams = params
            }
        }
    }
}
