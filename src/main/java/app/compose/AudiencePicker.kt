/*
 * Shows the composer's current audience as a wrapping row of tokens, with a placeholder label when
 * there are none. setAudience turns an AudienceState into a list of AudienceToken values: an
 * optional space token, then either one summary token or one token per user and per email. refresh
 * hands that list to TokenAdapter and toggles the label, and TokenViewHolder binds each token's
 * name and its avatar or icon. Clicks on the close button, the label, the list and every token all
 * go to the same listener's onAction. A user or group cache update rebuilds the tokens from the
 * last audience passed in.
 */
package app.compose

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.audience.AudienceState
import app.cache.ModelCache
import app.decoration.DividerDecoration2
import app.decoration.SpacingDecoration2
import app.viewutil.dpToPx
import app.viewutil.loadImage
import app.viewutil.setVisibleAnimated
import app.ui.list.CacheSubscriptions
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayoutManager
import com.zentelor.android.R
import de.hdodenhof.circleimageview.CircleImageView
import draleza.DiffItemCallback
import draleza.DiffableItem

class AudiencePicker(
    root: View,
    listener: AudienceListener?
) {
    private val context = root.context
    /**
     * The declared non-null types mean construction fails if root's layout lacks any of these four
     * ids.
     */
    private val closeButton: ImageButton = root.findViewById(R.id.search_close)
    private val placeholderLabel: TextView = root.findViewById(R.id.audience_label)
    private val tokenList: RecyclerView = root.findViewById(R.id.audience_chip_group)
    private val listFrame: FrameLayout = root.findViewById(R.id.audience_chip_container)

    /**
     * Readable from outside but only changed here by clearListener; click handlers read it at
     * click time, so clearing it makes every later click do nothing.
     */
    var listener: AudienceListener? = listener
        private set
    private val adapter = TokenAdapter()
    /**
     * Watches both the user and the group cache; its updates are observed in init.
     */
    private val stateSource = CacheSubscriptions(ModelCache.UserCache.instance, ModelCache.GroupCache.instance)
    /**
     * The tokens currently shown; empty until setAudience is first called.
     */
    private var tokens = emptyList<AudienceToken>()
    /**
     * Kept so a cache update can rebuild the tokens; null until setAudience runs.
     */
    private var lastAudienceState: AudienceState? = null

    init {
        // The handlers go through this.listener rather than the constructor argument, so they see
        // a later clearListener.
        closeButton.setOnClickListener { this.listener?.onAction() }
        placeholderLabel.setOnClickListener { this.listener?.onAction() }

        tokenList.adapter = adapter
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = 0
        layoutManager.justifyContent = 0
        tokenList.layoutManager = layoutManager
        // Token spacing of 4 dp and a 2 dp divider, converted to pixels for the device density.
        val spaceSize = dpToPx(context, 4)
        tokenList.addItemDecoration(SpacingDecoration2(spaceSize))
        val dividerSize = dpToPx(context, 2)
        tokenList.addItemDecoration(DividerDecoration2(dividerSize))

        tokenList.setOnClickListener { this.listener?.onAction() }

        // Any user or group cache update rebuilds the tokens from the audience last passed to
        // setAudience, so names and avatars loaded later are shown.
        stateSource.updates.addObserver(this) { lastAudienceState?.let { setAudience(it) } ?: refresh() }
        // The first refresh has an empty token list, so the placeholder label shows.
        refresh()
    }

    /**
     * The label is visible only while there are no tokens; submitList diffs the new list against
     * the one shown before.
     */
    private fun refresh() {
        placeholderLabel.setVisibleAnimated(tokens.isEmpty())
        adapter.submitList(tokens)
    }

    /**
     * Only the close button and the token frame are hidden; the placeholder label keeps its state.
     */
    fun hide() {
        closeButton.visibility = View.GONE
        listFrame.visibility = View.GONE
    }

    fun clearListener() {
        listener = null
    }

    @OptIn(ExperimentalStdlibApi::class)
    fun setAudience(audienceState: AudienceState) {
        lastAudienceState = audienceState
        // Tokens are added in a fixed order: the space first, then either the summary token or the
        // users followed by the emails.
        tokens = buildList {
            if (audienceState.spaceId != null) {
                // The group may not be cached yet, leaving the name null until a cache update
                // rebuilds the list.
                val group = ModelCache.GroupCache.instance.getById(audienceState.spaceId)
                add(
                    AudienceToken(
                        audienceState.spaceId,
                        group?.name,
                        null,
                        R.drawable.ic_space
                    )
                )
            }

            // The union counts a user who is both mentioned and added only once.
            val users =
                (audienceState.mentionedUserIds union audienceState.users).toSet()

            // Two users plus one email gives 3, which is over 2, so one summary token reads the
            // count 3; one user plus one email gives 2, so two separate tokens are shown. The
            // space token is not counted.
            if (users.size + audienceState.emails.size > 2) {
                add(
                    AudienceToken(
                        itemId = "directly added",
                        name = context.getString(
                            R.string.directly_added,
                            users.size + audienceState.emails.size
                        ),
                        iconRes = R.drawable.ic_composer_directly_added
                    )
                )
            } else {
                // Name and avatar come from the user cache and are null for a user not cached yet.
                addAll(users.map {
                    AudienceToken(
                        itemId = it,
                        name = ModelCache.UserCache.instance.getById(it)?.displayName(),
                        avatarUrl = ModelCache.UserCache.instance.getById(it)?.avatarUrl()
                    )
                })

                // An email address serves as both the token's id and its displayed name.
                addAll(audienceState.emails.map {
                    AudienceToken(
                        itemId = it,
                        name = it,
                        iconRes = R.drawable.ic_email
                    )
                })
            }
        }


        refresh()
    }


    /**
     * Inflates item_audience_search_token for each token and binds it through TokenViewHolder.
     */
    inner class TokenAdapter :
        ListAdapter<AudienceToken, TokenViewHolder>(
            DiffItemCallback<AudienceToken>()
        ) {
        override fun onBindViewHolder(
            holder: TokenViewHolder,
            position: Int
        ) {
            val token = getItem(position)
            holder.bind(token)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): TokenViewHolder {
            return TokenViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_audience_search_token, parent, false)
            )
        }
    }

    inner class TokenViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView = view.findViewById<TextView>(R.id.name)
        private val avatarView = view.findViewById<CircleImageView>(R.id.avatar)

        /**
         * The click handler is set again on each bind, so a recycled view always reports to the
         * current listener.
         */
        fun bind(token: AudienceToken) {

            itemView.setOnClickListener {
                listener?.onAction()
            }

            nameView.text = token.name
            // Clearing any pending Glide load before binding keeps a late image meant for the
            // view's previous token from appearing.
            Glide.with(placeholderLabel.context).clear(avatarView)
            val avatarUrl = token.avatarUrl
            val iconRes = token.iconRes
            // When a token has both, the avatar URL is used rather than the icon.
            if (avatarUrl != null) {
                avatarView.loadImage(avatarUrl)
            } else if (iconRes != null) {
                avatarView.setImageResource(iconRes)
            }
        }
    }

    /**
     * itemId decides whether two tokens are the same item; content equality compares itemId, name
     * and avatarUrl.
     */
    class AudienceToken(
        val itemId: String,
        val name: String?,
        val avatarUrl: String? = null,
        @DrawableRes val iconRes: Int? = null
    ) : DiffableItem {
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return (otherItem is AudienceToken
                && itemId == otherItem.itemId
                && name == otherItem.name
                && avatarUrl == otherItem.avatarUrl)
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is AudienceToken &&
                itemId == otherItem.itemId
        }
    }

    /**
     * The single callback used for every click in the picker.
     */
    interface AudienceListener {
        fun onAction()
    }

    companion object {
    }
}
