/*
 * Shows a requests card for open requests that others will answer, with both action buttons
 * hidden, a tinted inbox icon and a count of responders. Views are inflated and looked up in the
 * constructor, and setupPeopleWillRespond fills them through bindContent. Both methods are
 * private, so binding happens only from inside the class.
 */
package com.zentelor.android.features

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.viewutil.getColor
import com.zentelor.android.R
import com.zentelor.android.data.models.RequestItem
import com.zentelor.android.ui.widget.actionbutton.ActionButton

class InboundRequestsView : ConstraintLayout {

  private lateinit var firstButton: ActionButton
  private lateinit var secondButton: ActionButton
  private lateinit var container: ViewGroup
  private lateinit var icon: ImageView
  private lateinit var title: TextView
  private lateinit var subtitle: TextView

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr) {

    inflateInboundViews()
  }

  /**
   * The subtitle gets the list size and a noun: a size of 1 gives "person", and any other size,
   * including 0, gives "people".
   */
  private fun setupPeopleWillRespond(list: List<RequestItem>) {
    val txt = context.getString(R.string.open_requests_for_others)
    val txt2 =
        context.getString(
            R.string.people_will_respond,
            list.size,
            if (list.size == 1) "person" else "people"
        )
    bindContent(txt, txt2)
  }

  /**
   * Forces the container visible and both action buttons gone on every call. SRC_IN recolours the
   * icon's drawn pixels to dark stone and keeps its shape.
   */
  private fun bindContent(titleText: String, subtitleText: String) {
    container.visibility = View.VISIBLE
    container.setBackgroundResource(
        R.drawable.background_white_circle_grey_border
    )
    firstButton.visibility = View.GONE
    secondButton.visibility = View.GONE
    icon.setImageResource(R.drawable.ic_inbox_ellipsis_32)
    icon.setColorFilter(
        getColor(icon.context, R.color.iris_dark_stone),
        PorterDuff.Mode.SRC_IN
    )
    title.text = titleText
    title.setTextColor(getColor(title.context, R.color.iris_near_black))
    subtitle.text = subtitleText
    subtitle.setTextColor(getColor(subtitle.context, R.color.iris_dark_stone))
  }

  /**
   * Must run before bindContent, because every lateinit view field is assigned here.
   */
  private fun inflateInboundViews() {
    inflate(context, R.layout.threads_requests_container, this)

    firstButton = findViewById(R.id.first_action_button)
    secondButton = findViewById(R.id.second_action_button)
    container = findViewById(R.id.thread_requests_container)
    icon = findViewById(R.id.requests_container_icon)
    title = findViewById(R.id.requests_container_title)
    subtitle = findViewById(R.id.requests_container_subtitle)
    val tertiary = findViewById<TextView>(R.id.requests_container_tertiary)
  }
}
