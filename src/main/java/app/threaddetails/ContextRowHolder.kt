/*
 * Renders the header row of a thread details list, showing the author's avatar, name and the
 * thread's relative date, and a request button that is enabled by a feature gate. The session and
 * the gate store are injected lazily through Koin, while the taps on the avatar, the name and the
 * request button are forwarded to a ContextActions delegate. The card's corner radii are set once
 * at construction, and each call to bind refreshes the text, the listeners and, when the gate is
 * on, the request button's tint and selected state.
 */
package app.threaddetails

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cache.GateKeeperStore
import app.core.UserSession
import app.viewutil.getColorCompat
import app.viewutil.loadImage
import com.zentelor.android.R
import com.zentelor.android.data.models.ExpandedThread
import com.zentelor.android.data.models.User
import com.zentelor.android.ui.widget.CardLayout
import de.hdodenhof.circleimageview.CircleImageView
import feed.FeedItem
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ContextRowHolder(view: View, private val actionDelegate: ContextActions) :
  RecyclerView.ViewHolder(view),
  KoinComponent {

  companion object {
    fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: ContextActions): ContextRowHolder {
      return ContextRowHolder(inflater.inflate(R.layout.item_thread_details_context_row, parent, false), delegate)
    }
  }

  private val context: Context = view.context
  private val avatarView: CircleImageView = view.findViewById(R.id.author_avatar)
  private val nameView: TextView = view.findViewById(R.id.author_textView)
  private val metadataView: TextView = view.findViewById(R.id.metadata_textView)
  private val requestButton: ImageButton = view.findViewById(R.id.self_request_button)
  /**
   * Both dependencies are resolved from Koin on first access, not at construction.
   */
  private val authHelper: UserSession by inject()
  private val featureFlags: GateKeeperStore by inject()
  init {
    // The radius is read in pixels; the first four entries of the array get that radius and the
    // last four get zero.
    val radius = context.resources.getDimensionPixelSize(R.dimen.thread_details_body_radius).toFloat()
    view.findViewById<CardLayout>(R.id.root_view)
      .setCornerRadii(floatArrayOf(
        radius, radius,
        radius, radius,
        0f, 0f,
        0f, 0f
      ))
  }

  fun bind(item: FeedItem.ThreadHeaderItem) {
    val user = item.user
    val imageURL: String = user?.avatarUrl() ?: ""
    avatarView.loadImage(imageURL)
    nameView.text = user?.displayName() ?: context.getString(R.string.user_placeholder_name)

    val nameClick = View.OnClickListener { onAvatarClicked(user, it) }
    val requestClick = View.OnClickListener { onRequestClicked(user, it) }

    nameView.setOnClickListener(nameClick)
    avatarView.setOnClickListener(nameClick)
    requestButton.setOnClickListener(requestClick)

    // The date is set as spannable text, and it is empty when the item has no thread.
    metadataView.setText(formatDate(item.thread), TextView.BufferType.SPANNABLE)

    val userId: String? = authHelper.getUserId()
    // When the gate is off, the request button's visibility and tint are not touched here and stay
    // as they were.
    if (featureFlags.isGateEnabled(GateKeeperStore.Gate.THREADS_TWO)) {
      requestButton.visibility = View.VISIBLE

      // This is false when there is no signed-in user id or no thread. When it is true, the icon
      // is tinted with the primary colour and marked selected.
      val hasRequested = userId?.let { item.thread?.doesThreadHaveActiveRequestItemForUser(it) } ?: false
      val iconTintColor = if (hasRequested) R.color.iris_primary else R.color.iris_darkest_stone
      requestButton.setColorFilter(context.getColorCompat(iconTintColor), PorterDuff.Mode.SRC_IN)
      requestButton.isSelected = hasRequested
    }
  }

  private fun formatDate(thread: ExpandedThread?): CharSequence {
    return thread?.relativeDate(context, false) ?: ""
  }

  private fun onAvatarClicked(user: User?, view: View) {
    user?.let { actionDelegate.onAvatarTapped(it.uid) }
  }

  private fun onRequestClicked(user: User?, view: View) {
    // The delegate is only notified when the header has a user, although the user itself is not
    // passed on.
    user?.let { actionDelegate.onContextClick() }
  }

  interface ContextActions {
    fun onAvatarTapped(userId: String)

    fun onContextClick()
  }
}
