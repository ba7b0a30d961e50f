/*
 * Hosts one inflated TextView and lets a span-view binder attach widget views to the WidgetNode
 * spans of the current content. setContent stores the holder, unbinds, sets the text as spannable,
 * and binds at once only if the view already has a width; otherwise the bind waits for
 * onSizeChanged. The binder reads spans back through getSpans and getSpanStart, which both use the
 * stored holder.
 */
package com.zentelor.android.ui.widget.content

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import app.format.node.WidgetNode
import app.richtext.WidgetViewProviderManager
import app.spans.SpanViewBinder
import com.zentelor.android.R
import com.zentelor.android.data.threadformat.ContentHolder

class ContentRenderLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes),
  SpanViewBinder.Listener<WidgetNode> {

  private val textView: TextView

  private var contentHolder: ContentHolder? = null

  private val renderer: SpanViewBinder<WidgetNode>

  init {
    textView = LayoutInflater.from(context)
      .inflate(R.layout.layout_threads_text_view, this, false) as TextView

    renderer = SpanViewBinder(this, textView, this)

    addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

    textView.movementMethod = LinkMovementMethod.getInstance()
  }

  override fun getSpanStart(span: WidgetNode): Int {
    // Gives -1 for every span while no content holder has been set.
    return contentHolder?.getSpanStart(span) ?: -1
  }

  override fun getSpans(): List<WidgetNode> {
    return contentHolder?.widgetSpans ?: emptyList()
  }

  override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
    super.onSizeChanged(width, height, oldWidth, oldHeight)
    // Binding on each size change also covers content set while width was still 0, which
    // setContent does not bind.
    renderer.bind()
  }

  fun setContent(contentHolder: ContentHolder) {
    this.contentHolder = contentHolder
    // Unbinding comes before the text is replaced, so the binder is never bound across two
    // different texts.
    renderer.unbind()
    textView.setText(contentHolder.text, TextView.BufferType.SPANNABLE)
    if (width > 0) renderer.bind()
  }

  fun setViewProviderManager(widgetViewProviderManager: WidgetViewProviderManager) {
    renderer.setProvider(widgetViewProviderManager)
  }
}
