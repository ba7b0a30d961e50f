/*
 * Supplies @-mention suggestions for an autocomplete list, built from the users, user lists and
 * pending invitations held in the model caches. setSources gathers these for a given thread, group
 * and current org and sorts them into three groups. applyResults stores the groups, flattens them
 * through buildItems into the displayed list with unselectable header rows between groups, and
 * then notifies the observers returned by getSource. search rebuilds the same layout from the
 * stored groups, filtered and ranked by FrecencyRanker when a query is given, and onItemChanged
 * feeds each pick back into that ranker.
 */
package app.mentions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.cache.ModelCache
import app.core.FrecencyRanker
import app.core.UserSettingsStore
import app.core.OrgStore
import app.core.WeakObserverList
import app.core.notifyObservers
import com.zentelor.android.R
import com.zentelor.android.data.models.Invitation
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale

class MentionAdapter(private val appContext: Context) :
        MentionSuggestionAdapter(), KoinComponent {

    companion object

    private val orgRepo: UserSettingsStore by inject()
    private val settingsRepo: OrgStore by inject()
    /**
     * Lazy, so the ranker is built from orgRepo only on first use; filterItems ranks with it and
     * onItemChanged records picks into it, so ordering depends on earlier selections.
     */
    private val searchIndex by lazy { FrecencyRanker(orgRepo) }

    /**
     * Holds the last grouped sources; search always rebuilds from these rather than from items, so
     * successive queries never narrow an already filtered list.
     */
    private var sourceItems =
        InviteSelection(emptyList(), emptyList(), emptyList())
    /**
     * Read again by buildItems to choose the label of the second header row.
     */
    private var contentParams = ContentParams(null, null, null, null)

    fun setSources(context: ContentParams) {
        contentParams = context

        // Keyed by invited email, so a repeated email keeps the last invitation seen: thread
        // first, then group, then the current org.
        val invitations = mutableMapOf<String, Invitation>()
        val relevantUserIds = mutableSetOf<String>()

        val currentOrgId = settingsRepo.getCurrentOrgId()
        context.selectedUserIds?.let { relevantUserIds.addAll(it) }
        context.threadId?.let { threadId ->
            val expandedThread = ModelCache.ThreadCache.instance.getById(threadId)
            expandedThread?.invitations?.forEach { invitation ->
                invitations[invitation.invitedEmail] = invitation
            }
            expandedThread?.participantIds?.let { relevantUserIds.addAll(it) }
        }
        context.groupId?.let { groupId ->
            val group = ModelCache.GroupCache.instance.getById(groupId)
            group?.invitations?.forEach {
                invitations[it.invitedEmail] = it
            }
            group?.members?.let { relevantUserIds.addAll(it) }
        }

        val users = ModelCache.UserCache.instance.all

        val allOrgLists =
            ModelCache.UserListCache.instance.all

        val inContextUsers = mutableListOf<Mention>()
        val externalUserLists = mutableListOf<Mention>()
        // Unless the current org id is "-3", users in that org join relevantUserIds, users that
        // are neither relevant nor in the org (including those with null orgIds) go to
        // inContextUsers, and only that org's user lists are offered. Otherwise every user not
        // already relevant goes to inContextUsers and no lists are offered.
        if (currentOrgId != "-3") {
            ModelCache.OrgCache.instance.getById(
                currentOrgId
            )?.invitations?.forEach { invitation ->
                invitations[invitation.invitedEmail] = invitation
            }

            users.forEach { user ->
                if (user.uid !in relevantUserIds &&
                    user.orgIds?.let { currentOrgId in it } == true) {
                    relevantUserIds.add(user.uid)
                } else if (user.uid !in relevantUserIds) {
                    inContextUsers.add(
                        Mention.UserMention(user.uid, user.displayName(), user.pic)
                    )
                }
            }

            allOrgLists.forEach { user ->
                if (user.orgID == currentOrgId) {
                    externalUserLists.add(
                        Mention.UserListMention(user.uid, user.name, user.memberIDs)
                    )
                }
            }
        } else {
            users.forEach { user ->
                if (user.uid !in relevantUserIds) {
                    inContextUsers.add(
                        Mention.UserMention(user.uid, user.displayName(), user.pic)
                    )
                }
            }
        }

        val moreData: MutableList<Mention> = ArrayList()
        // Ids with no cached user are skipped silently.
        relevantUserIds.forEach { userId ->
            ModelCache.UserCache.instance.getById(userId)?.let { user ->
                moreData.add(
                    Mention.UserMention(user.uid, user.displayName(), user.pic)
                )
            }
        }

        val emailInvitations = mutableListOf<Mention>()
        invitations.values.forEach {
            emailInvitations.add(
                Mention.InvitationMention(it.uid, it.invitedEmail)
            )
        }

        val specialMention = Mention.ThreadMention(appContext)
        val newContextUsers = moreData + externalUserLists
        val newInviteSelection = newContextUsers.toMutableList()
        // The thread mention leads the first non-empty group; for example, with no relevant users
        // and no lists it becomes the first entry of inContextUsers.
        if (moreData.size > 0 || externalUserLists.size > 0) {
            newInviteSelection.add(0, specialMention)
        } else {
            inContextUsers.add(0, specialMention)
        }

        applyResults(
            InviteSelection(newInviteSelection, inContextUsers, emailInvitations)
        )
    }

    private val items = mutableListOf<Mention>()
    private val inflater: LayoutInflater = LayoutInflater.from(appContext)
    private val mentionPrefix: Char = '@'

    private val observers = WeakObserverList<Unit>()

    /**
     * Must follow the items, inflater and observers initializers, because setSources reaches
     * replaceItems and getSource, which would otherwise see uninitialized fields.
     */
    init {
        setSources(contentParams)
    }

    /**
     * Lays out groups with headers. For example, in [A, B], new [E] and invite [T, X] give [A, B,
     * header "-1", E, header "-2", T, X]. The "-1" header appears only when new is non-empty, and
     * the "-2" header only when the third group and one of the first two are non-empty.
     */
    private fun buildItems(
        inContextUsers: List<Mention>,
        newContextUsers: List<Mention>,
        newInviteSelection: List<Mention>
    ): List<Mention> {
        val cleanedList = mutableListOf<Mention>()
        val hasInContextUsers = inContextUsers.isNotEmpty()
        val hasNewContextUsers = newContextUsers.isNotEmpty()

        if (hasInContextUsers) {
            cleanedList.addAll(inContextUsers)
        }
        if (hasNewContextUsers) {
            cleanedList.add(
                Mention.NamedMention(
                    appContext.getString(R.string.invited_by_email),
                    "-1"
                )
            )
            cleanedList.addAll(newContextUsers)
        }
        // The label names the org from contentParams if it is set, not "-3" and cached, then the
        // cached group, and falls back to the not-on-thread text.
        if ((hasInContextUsers || hasNewContextUsers) && newInviteSelection.isNotEmpty()) {
            val orgId = contentParams.orgId
            val groupId = contentParams.groupId
            val invitationString =
            (if (orgId != null && orgId != "-3") {
                ModelCache
                    .OrgCache.instance.getById(orgId)?.name?.let {
                        appContext.getString(R.string.autocomplete_not_in_x, it)
                    }
            } else null) ?: if (groupId != null) {
                ModelCache.GroupCache.instance.getById(groupId)?.name?.let {
                    appContext.getString(R.string.autocomplete_not_in_x, it)
                }
            } else null
            cleanedList.add(
                    Mention.NamedMention(
                        invitationString ?: appContext.getString(R.string.autocomplete_not_on_thread),
                        "-2"
                    )
                )
        }
        cleanedList.addAll(newInviteSelection)
        return cleanedList
    }

    private fun replaceItems(inviteSelection: List<Mention>) {
        items.clear()
        items.addAll(inviteSelection)
        // Observers are told to refresh only after items holds the complete new list.
        getSource().notifyObservers()
    }

    private fun applyResults(selection: InviteSelection) {
        sourceItems = selection
        replaceItems(
            buildItems(
                inContextUsers = selection.inContextUsers,
                newContextUsers = selection.emailInvitations,
                newInviteSelection = selection.externalUsers
            )
        )
    }

    /**
     * Header rows always pass. Mentions pass when the whole display name, or any space-separated
     * word of it, contains the filter, ignoring case. The survivors are then ordered by the ranker
     * using the lowercased filter.
     */
    private fun filterItems(
        items: List<Mention>,
        filter: CharSequence
    ): List<Mention> {
        val filtered = items.filter { item ->
            item is Mention.NamedMention ||
                item.displayName.contains(filter, ignoreCase = true) ||
                item.displayName.split(" ").any { it.contains(filter, ignoreCase = true) }
        }

        // associateBy keeps the last mention for a repeated uid, and mapNotNull drops ranked uids
        // that match no filtered mention.
        val byUid = filtered.associateBy { it.uid }
        return searchIndex.rankItems(
            filtered.map { it.uid },
            filter.toString().lowercase(Locale.getDefault())
        ).mapNotNull { byUid[it.uid] }
    }

    /**
     * Returns a rebuilt list without touching items; a null or empty constraint yields the full
     * unfiltered layout.
     */
    override fun search(constraint: CharSequence?): List<Mentionable> {
        return if (constraint == null || constraint.isEmpty()) {
            buildItems(sourceItems.inContextUsers, sourceItems.emailInvitations, sourceItems.externalUsers)
        } else {
            buildItems(
                filterItems(
                    sourceItems.inContextUsers,
                    constraint
                ),
                filterItems(
                    sourceItems.emailInvitations,
                    constraint
                ),
                filterItems(
                    sourceItems.externalUsers,
                    constraint
                )
            )
        }
    }


    override fun getSource(): WeakObserverList<Unit> = observers

    override fun getTriggerChar(): Char {
        return mentionPrefix
    }

    override fun setItems(items: List<Mentionable>) {
        replaceItems(items.filterIsInstance<Mention>())
    }

    override fun onItemChanged(
        id: String,
        term: CharSequence?
    ) {
        // A null term records nothing; otherwise the chosen id is tied to the typed query so later
        // rankings favour it.
        term?.toString()?.let { query ->
            searchIndex.recordSelection(id, query)
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Mention {
        return items[position]
    }

    /**
     * Must match the two values returned by getItemViewType: 0 for header rows, 1 for everything
     * else.
     */
    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is Mention.NamedMention -> 0
            else -> 1
        }
    }

    /**
     * Parses the uid as a Long, so the header rows map to ids -1 and -2.
     */
    override fun getItemId(position: Int): Long = getItem(position).uid.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)

        // The list only passes back a recycled view of the same view type, so a reused view's tag
        // holder matches the item's kind.
        val itemView = convertView ?: when (item) {
            is Mention.NamedMention -> {
                NamedMentionHolder.create(inflater, parent)
                    .let { holder -> holder.itemView.also { v -> v.tag = holder } }
            }

            else -> MentionHolder.create(inflater, parent).let { holder ->
                holder.itemView.also { v -> v.tag = holder }
            }
        }

        // The holder stored in the tag at inflation is used for binding, so a row is never looked
        // up again.
        when (val holder = itemView.tag) {
            is NamedMentionHolder -> if (item is Mention.NamedMention) holder.bind(item)
            is MentionHolder -> holder.bind(item)
        }

        return itemView
    }

    /**
     * Returning false makes the list consult isEnabled, which keeps header rows from being
     * clicked.
     */
    override fun areAllItemsEnabled(): Boolean = false

    override fun isEnabled(position: Int): Boolean {
        // Written without an else branch, so a new Mention subtype will not compile until it gets
        // a branch here.
        return when (getItem(position)) {
            is Mention.NamedMention -> false
            is Mention.UserMention -> true
            is Mention.InvitationMention -> true
            is Mention.ThreadMention -> true
            is Mention.UserListMention -> true
        }
    }

}
