/*
 * Supplies '/'-triggered suggestions for linking to threads or spaces. In NONE mode it offers two
 * option rows; picking one in onActionSelected switches the mode, subscribes to the matching cache
 * and shows a prompt row until text is typed. Thread queries go to the remote search API, whose
 * uid list becomes placeholder rows that the thread-cache observer later fills with titles; space
 * queries fuzzy-filter cached groups on the spot. Every list change passes through updateItems,
 * which notifies dataChanges observers, and reset returns to NONE and removes both cache
 * observers.
 */
package com.zentelor.android.ui.widget.content

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.api.Result as ApiResult
import app.api.BaseResponseCallback
import app.api.ThreadsAPI
import app.cache.ModelCache
import app.core.FuzzySearch
import app.core.WeakObserverList
import app.core.notifyObservers
import app.mentions.MentionSuggestionAdapter
import app.mentions.MentionItemView
import app.mentions.Mentionable
import com.zentelor.android.data.models.SearchResultResponse
import retrofit2.Call

class LinkSuggestionAdapter(
  private val context: Context
) : MentionSuggestionAdapter(), MentionItemView.Listener, org.koin.core.component.KoinComponent {

  enum class SuggestionMode {
    NONE,
    THREAD,
    SPACE
  }

  private val dataChanges = WeakObserverList<Unit>()
  private val triggerChar = '/'
  private val inflater = LayoutInflater.from(context)
  private val items = ArrayList<ContentItem>()
  /**
   * Resolved from Koin on first use only; the synchronized lazy gives concurrent first callers the
   * same instance.
   */
  private val serviceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    getKoin().get<ThreadsAPI>(ThreadsAPI::class, null, null)
  }
  private var mode = SuggestionMode.NONE
  private var searchCall: Call<SearchResultResponse>? = null
  private var query: String? = null

  init {
    // Group refresh starts at construction, before any SPACE-mode search reads GroupCache.all.
    ModelCache.GroupCache.refreshGroups()
  }

  override fun onActionSelected(item: ContentItem.LinkOptionItem) {
    // The cache observer is registered before the mode changes; search(null) then yields the
    // prompt row for the new mode.
    mode = when (item.type) {
      ContentItem.ContentType.THREAD -> {
        observeThreads()
        SuggestionMode.THREAD
      }

      ContentItem.ContentType.SPACE -> {
        observeSpaces()
        SuggestionMode.SPACE
      }
    }
    updateItems(search(null))
  }

  override fun reset() {
    mode = SuggestionMode.NONE
    ModelCache.ThreadCache.updates.removeObserver(this)
    ModelCache.GroupCache.updates.removeObserver(this)
  }

  override fun search(query: CharSequence?): List<Mentionable> {
    // Cancelling here keeps a late response from an older query from replacing the list.
    searchCall?.cancel()
    this.query = query.toString()
    // Null or empty input returns fixed rows: both options in NONE, a single prompt in THREAD or
    // SPACE.
    if (query.isNullOrEmpty()) {
      return when (mode) {
        SuggestionMode.NONE -> listOf(
          ContentItem.LinkOptionItem(ContentItem.ContentType.THREAD, context),
          ContentItem.LinkOptionItem(ContentItem.ContentType.SPACE, context),
        )

        SuggestionMode.THREAD -> listOf(ContentItem.LinkPromptItem(ContentItem.ContentType.THREAD, context))
        SuggestionMode.SPACE -> listOf(ContentItem.LinkPromptItem(ContentItem.ContentType.SPACE, context))
      }
    }
    return when (mode) {
      // Typed text in NONE mode matches nothing.
      SuggestionMode.NONE -> emptyList()
      SuggestionMode.THREAD -> {
        // The search runs asynchronously; one default thread row is shown until its callback
        // replaces the list.
        searchThreads(query.toString())
        listOf(ContentItem.ThreadItem.createDefault())
      }

      SuggestionMode.SPACE -> {
        // Each cached group becomes SpaceItem(uid, name), FuzzySearch scores and filters them
        // against the query, and only ContentItem results are kept.
        ModelCache.GroupCache.all
          .map { ContentItem.SpaceItem(it.uid, it.name) }
          .let { FuzzySearch.scoreAndFilter(it, query.toString()) }
          .filterIsInstance<ContentItem>()
      }
    }
  }

  override fun setItems(newItems: List<Mentionable>) {
    updateItems(newItems)
  }

  override fun getSource() = dataChanges

  override fun getTriggerChar() = triggerChar

  override fun getCount() = items.size

  override fun getItemId(position: Int) = getItem(position).uid.toLong()

  override fun getItem(position: Int) = items[position]

  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
    val item = getItem(position)
    val itemView = convertView
      ?: MentionItemView.Factory.create(inflater, parent).let { factory ->
        factory.getRoot().also { it.tag = factory }
      }
    (itemView.tag as? MentionItemView)?.bind(item, this)
    return itemView
  }

  override fun areAllItemsEnabled() = false
  override fun getViewTypeCount() = 1
  override fun getItemViewType(position: Int) = 0
  /**
   * Option and prompt rows report disabled; every other row is enabled.
   */
  override fun isEnabled(position: Int): Boolean {
    return getItem(position).let { item ->
      item !is ContentItem.LinkPromptItem && item !is ContentItem.LinkOptionItem
    }
  }

  private fun observeSpaces() {
    // Any group change only re-notifies observers; the item list is not recomputed here.
    ModelCache.GroupCache.updates.addObserver(this) {
      getSource().notifyObservers()
    }
  }

  private fun observeThreads() {
    ModelCache.ThreadCache.updates.addObserver(this) { threads ->
      val query = this.query ?: return@addObserver
      val threadsMap = threads.associateBy { thread -> thread.uid }
      var changed = false
      // Rows whose uid is in the update become ThreadItem with the cached title and a false flag;
      // others stay. With rows [A, B] and an update holding A, only A changes, changed becomes
      // true and the list is re-filtered.
      val items = items.map { mentionItem ->
        threadsMap[mentionItem.uid]?.let { thread ->
          changed = true
          ContentItem.ThreadItem(mentionItem.uid, thread.title, false)
        } ?: mentionItem
      }
      // Only re-filter when a listed thread was updated
      if (changed) {
        updateItems(
          FuzzySearch.scoreAndFilter(items, query)
            .filterIsInstance<ContentItem>()
        )
      }
    }
  }

  private fun updateItems(newItems: List<Mentionable>) {
    items.clear()
    // Entries that are not ContentItem are dropped.
    items.addAll(newItems.filterIsInstance<ContentItem>())
    getSource().notifyObservers()
  }

  private fun getService(): ThreadsAPI = serviceLazy.value

  private fun searchThreads(query: String) {
    searchCall?.cancel()
    // A non-null call is stored so the next search can cancel it, then enqueued.
    searchCall = getService().search(query, 10, 0)
      ?.also {
        it.enqueue(object : BaseResponseCallback<SearchResultResponse?>() {
          override fun onResult(result: ApiResult<SearchResultResponse?>) {
            // A failed result or missing matches leaves the list unchanged.
            val matches = result.getOrNull()?.threads?.matches ?: return
            // Each matched uid becomes a ThreadItem with an empty title and a true flag; fetchUids
            // asks the cache for those threads, whose updates then reach the observeThreads
            // callback.
            val threadItems = matches.map { uid -> ContentItem.ThreadItem(uid, "", true) }
            ModelCache.ThreadCache.fetchUids(matches)
            updateItems(threadItems)
          }
        })
      }
  }

  companion object
}
