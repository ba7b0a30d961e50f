/*
 * Inflates the outbound requests layout into itself when it is constructed. The two-argument
 * constructor passes a default style of 0 to the three-argument one, so inflation happens on
 * either path.
 */
package com.zentelor.android.features

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zentelor.android.R
import com.zentelor.android.ui.widget.actionbutton.ActionButton

class OutboundRequestsView : ConstraintLayout {

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr) {

    inflateOutboundViews()
  }

  /**
   * inflate uses this view as the parent and attaches the layout, so the inflated views become
   * children of this ConstraintLayout.
   */
  private fun inflateOutboundViews() {
    inflate(context, R.layout.outbound_thread_requests_container, this)

    val firstButton = findViewById<ActionButton>(R.id.outbound_first_action_button)
    val container = findViewById<ViewGroup>(R.id.outbound_thread_requests_container)
    val icon = findViewById<ImageView>(R.id.outbound_requests_container_icon)
    val title = findViewById<TextView>(R.id.outbound_requests_container_title)
    val subtitle = findViewById<TextView>(R.id.outbound_requests_container_subtitle)

  }
}
