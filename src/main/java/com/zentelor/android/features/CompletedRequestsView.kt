/*
 * Shows a thread's requests in a completed state: a check icon, a fixed title, and a subtitle that
 * counts active requests the signed-in user received from someone else. The layout is inflated and
 * its views are looked up in the constructor, so setCommentRequest can bind them any time after
 * construction.
 */
package com.zentelor.android.features

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.UserSession
import app.viewutil.getColor
import com.zentelor.android.R
import com.zentelor.android.data.models.RequestItem
import requests.RequestStatus
import feed.FeedItem
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CompletedRequestsView : ConstraintLayout, KoinComponent {

  private lateinit var container: ViewGroup
  private lateinit var icon: ImageView
  private lateinit var title: TextView
  private lateinit var subtitle: TextView

  /**
   * Koin resolves this lazily, on first access.
   */
  private val session: UserSession by inject()

  /** The signed-in user, whose received requests are counted. */
  private val currentUserId: String? get() = session.userId

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr) {

    inflateCompletedViews()
  }

  /**
   * Title text and colours are the same on every call; only the icon and subtitle come from the
   * caller.
   */
  private fun bindRequestState(iconRes: Int, subtitleText: String) {
    container.setBackgroundResource(R.drawable.background_white_circle_grey_border)
    icon.setImageResource(iconRes)
    title.setTextColor(getColor(context, R.color.iris_near_black))
    title.setText(R.string.respond_to_thread)
    subtitle.setText(subtitleText)
    subtitle.setTextColor(getColor(context, R.color.iris_dark_stone))
  }

  private fun inflateCompletedViews() {
    inflate(context, R.layout.completed_thread_requests_container, this)

    container = findViewById(R.id.completed_thread_requests_container)
    icon = findViewById(R.id.completed_requests_container_icon)
    title = findViewById(R.id.completed_requests_container_title)
    subtitle = findViewById(R.id.completed_requests_container_subtitle)
  }

  /**
   * Keeps items the current user received that RequestStatus.isActive accepts and that someone
   * other than that user sent. When userId is null, only items whose receiverId is also null pass
   * the first check.
   */
  private fun filterOutboundNotFromUser(list: List<RequestItem>): List<RequestItem> {
    val filteredList = ArrayList<RequestItem>()
    list.forEach {
        if (it.receiverId == currentUserId && RequestStatus.isActive(it) && it.actorId != currentUserId) {
          filteredList.add(it)
        }
    }

    return filteredList
  }

  /**
   * Makes the view visible and picks the subtitle. No matching requests gives the plain completed
   * string. Otherwise the string gets the count and a word: 1 match gives (1, "other"), and 3
   * matches give (3, "others").
   */
  fun setCommentRequest(commentItem: FeedItem.CommentItem) {
    visibility = View.VISIBLE
    val numPeople = filterOutboundNotFromUser(commentItem.requests)

    val txt =
        if (numPeople.isEmpty()) {
          context.getString(R.string.completed)
        }
        else context.getString(
            R.string.completed_and_status,
            filterOutboundNotFromUser(commentItem.requests).size,
            if (filterOutboundNotFromUser(commentItem.requests).size > 1) "others" else "other"
        )
    bindRequestState(
        R.drawable.ic_check_circle_24,
        txt
    )
  }
}
