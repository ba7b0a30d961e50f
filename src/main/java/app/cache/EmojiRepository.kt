package app.cache

import android.content.Context
import app.api.BaseResponseCallback
import app.api.Result
import app.api.ThreadsAPI
import app.api.TierManager
import app.core.WeakObserverList
import app.core.ObserverExtensionsKt.postNotify
import com.squareup.moshi.Moshi
import com.zentelor.android.data.models.Emoji
import com.zentelor.android.data.models.EmojiCategory
import com.zentelor.android.data.models.EmojiJsonResponse
import com.zentelor.android.data.models.Reaction
import java.util.Locale
import okhttp3.ResponseBody

/**
 * Emoji data is fetched from the server. Until the state is LOADED, the accessors return null and
 * start a fetch.
 */
class EmojiRepository : org.koin.core.component.KoinComponent {
    // Resolved lazily from the dependency container's root scope
    private val client: ThreadsAPI by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<ThreadsAPI>(ThreadsAPI::class, null, null)
    }
    private val tierManager: TierManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<TierManager>(TierManager::class, null, null)
    }

    /**
     * Events
     */
    private val events: WeakObserverList<Unit?> = WeakObserverList()

    /**
     * Load state
     */
    private var loadState = LoadState.NOT_LOADED
    enum class LoadState { NOT_LOADED, LOADING, LOADED }

    /**
     * JsonAdapter
     */
    private val moshi: Moshi = Moshi.Builder().build()
    private val responseAdapter = moshi.adapter(EmojiJsonResponse::class.java)

    /**
     * Storage
     */
    private var categories: List<EmojiCategory>? = null
    /**
     * These stay empty, and categories stays null, until the first successful fetch.
     */
    private var groupedEmojis: List<HashMap<String, List<Emoji>>> = ArrayList()
    private var emojis: List<Emoji> = ArrayList()

    /**
     * Pull emoji data from the server
     */
    @Suppress("MaxLineLength")
    private fun loadEmojis() {
        // The accessors call this whenever the state is not LOADED, including while it is LOADING.
        loadState = LoadState.LOADING

        client.fetchUrl(tierManager.assets + "EmojiData.json").enqueue(object : BaseResponseCallback<ResponseBody>() {
            override fun onResult(result: Result<ResponseBody>) {
                when (result) {
                    is Result.Success -> {
                        val json = result.value!!.string()
                        val emojijson = responseAdapter.fromJson(json)
                        // Emojis and categories must be set before grouping, because groupEmojis
                        // reads both.
                        emojis = emojijson!!.emojis
                        // Organize them into categories
                        categories = emojijson.sorted_categories
                        // Apply grouping
                        groupedEmojis = this@EmojiRepository.groupEmojis()

                        // LOADED is set only after all three fields are assigned, so the accessors
                        // never see partial data.
                        loadState = LoadState.LOADED
                        postNotify(events)
                    }
                    else -> {
                        // Going back to NOT_LOADED lets the next accessor call, or ensureLoaded,
                        // start a new fetch.
                        loadState = LoadState.NOT_LOADED
                    }
                }
            }
        })
    }

    /**
     * Group [Emoji] objects by category using [HashMap] for categories
     */
    private fun groupEmojis(): kotlin.collections.ArrayList<HashMap<String, kotlin.collections.List<Emoji>>> {
        // Categories must be non-null. Every category title must also match at least one emoji's
        // category, or the !! on that title's list throws.
        categories.let {
            val emojisByCategory: HashMap<String, ArrayList<Emoji>> =
                kotlin.collections.HashMap()
            emojis.forEach { emoji: Emoji ->
                if (emojisByCategory[emoji.category] == null) {
                    emojisByCategory[emoji.category] = kotlin.collections.arrayListOf(emoji)
                } else {
                    emojisByCategory[emoji.category]!!.add(emoji)
                }
            }
            val orderedHashMaps: kotlin.collections.ArrayList<kotlin.collections.HashMap<String, kotlin.collections.List<Emoji>>> =
                kotlin.collections.ArrayList()
            // The output keeps the sorted_categories order. Each element is a one-entry map, such
            // as [{Smileys: [...]}, {Animals: [...]}].
            it!!.forEach { category ->
                val originalList = emojisByCategory[category.title]
                val sortedList = originalList!!.sortedWith(SortOrderComparator<Emoji>())
                orderedHashMaps.add(HashMap(mapOf(Pair(category.title, sortedList))))
            }
            return orderedHashMaps
        }
    }

    fun emojisFor(skinVariant: String?): List<Emoji>? {
        var emoji: List<Emoji>? = null

        if (loadState == LoadState.LOADED) {
            emoji = emojis.map {
                applySkinTone(it, skinVariant)
            }
        } else {
            loadEmojis()
        }
        return emoji
    }

    fun ensureLoaded() {
        // Observers are notified at once only when a fetch is in progress or done. This path
        // starts a fetch and posts nothing.
        if (loadState == LoadState.NOT_LOADED) {
            loadEmojis()
        } else {
            postNotify(events)
        }
    }

    /**
     * Return the skin toned variant of the provided [Emoji]
     *
     * @param emoji The emoji to generate.
     * @param skinVariant Skin tone type
     *
     * @return Returns the skin toned emoji, or the provided one when no variation applies.
     */
    fun applySkinTone(emoji: Emoji, skinVariant: String?): Emoji {
        // Apply skin variation
        var emoji = emoji
        // A null or blank variant, or one the emoji lacks, returns the same emoji instance.
        if (skinVariant != null && !skinVariant.isBlank()) {
            val skinVariations = emoji.skin_variations
            if ((skinVariations != null) && skinVariations.isNotEmpty()) {
                val skinVariation = skinVariations[skinVariant]
                // The replacement has no skin variations, so applying a tone to it again returns
                // it unchanged.
                if (skinVariation != null) {

                    // Create emoji with the variation's unified and no skin variations.
                    emoji = Emoji(
                        skinVariation.unified,
                        emoji.category,
                        emptyMap(),
                        emoji.annotations,
                        emoji.shortName,
                        emoji.androidImgSrc,
                        emoji.sortOrder
                    )
                }
            }
        }
        return emoji
    }

    /**
     * Return categories
     */
    fun getCategories(): List<EmojiCategory>? {
        return if (loadState === LoadState.LOADED) {
            categories
        } else {
            loadEmojis()
            null
        }
    }

    /**
     * Return grouped emojis
     */
    fun getGroupedEmojis(): List<HashMap<String, List<Emoji>>>? {
        return if (loadState === LoadState.LOADED) {
            groupedEmojis
        } else {
            loadEmojis()
            null
        }
    }

    /**
     * Sort by sort order of the emoji
     */
    class SortOrderComparator<T> : Comparator<T> {
        /**
         * Both arguments must be Emoji, or the cast throws.
         */
        override fun compare(firstObject: T, secondObject: T): Int = compareValues(
            (firstObject as Emoji).sortOrder,
            (secondObject as Emoji).sortOrder
        )
    }

    companion object {
        /**
         * Return resource id for the emoji code
         *
         * @param context Context of the app
         * @param emojiCode Code of the emoji
         *
         * @return Returns the resource id for the provided emoji.
         */
        fun getEmojiResId(context: Context, emojiCode: String): Int {
            // For example, "1F600-1F3FB" becomes "emoji_1f600_1f3fb". getIdentifier returns 0 when
            // no drawable has that name.
            val formattedEmojiCode = "emoji_" + emojiCode.lowercase(Locale.getDefault()).replace('-', '_')
            return context.resources.getIdentifier(
                formattedEmojiCode, "drawable", context.packageName
            )
        }

        /**
         * Groups reactions by value for ex [{ emojiCode: ABCD }, { emojiCode: ABCD }] returns [{ emojiCode: [{ emojiCode: ABCD }, { emojiCode: ABCD }] }]
         */
        fun groupReactionsByEmojiCode(reactions: List<Reaction>?): Map<String, ArrayList<Reaction>> = if (reactions.isNullOrEmpty()) {
            emptyMap()
        } else {
            val result = hashMapOf<String, ArrayList<Reaction>>()
            reactions.forEach { reaction ->
                val entry = result[reaction.emojiCode]
                if (entry.isNullOrEmpty()) {
                    result[reaction.emojiCode] = arrayListOf(reaction)
                } else {
                    result[reaction.emojiCode]!!.add(reaction)
                }
            }
            // For reactions A, B, A, the result is {A: [1st, 3rd], B: [2nd]}. Key order is not
            // defined by HashMap.
            result
        }

        /**
         * Sorts a grouped reaction map, first sorts each nested reaction list by created at then sorts the whole map by the latest reaction date
         */
        fun sortReactionLists(reactionsByEmojiCode: Map<String, ArrayList<Reaction>>) = mutableListOf<ArrayList<Reaction>>().apply {
            // Each list is sorted in place, so the caller's map values are reordered too. After
            // sorting, each list runs from oldest to newest.
            reactionsByEmojiCode.entries.forEach {
                if (it.value.size > 1) {
                    it.value.sortWith(ReactionTimeComparator())
                }
                add(it.value)
            }
        }.sortedWith(LatestReactionComparator())

        class ReactionTimeComparator<T> : Comparator<T> {
            override fun compare(firstObject: T, secondObject: T): Int = compareValues(
                (firstObject as Reaction).createdAt,
                (secondObject as Reaction).createdAt
            )
        }

        /**
         * The lists must be non-empty, because last() throws on an empty list.
         * groupReactionsByEmojiCode never produces an empty one.
         */
        class LatestReactionComparator<T> : Comparator<T> {
            override fun compare(firstObject: T, secondObject: T): Int = compareValues(
                (firstObject as ArrayList<Reaction>).last().createdAt,
                (secondObject as ArrayList<Reaction>).last().createdAt
            )
        }
    }
}
