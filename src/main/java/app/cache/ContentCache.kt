/*
 * Turns raw document JSON strings into parsed documents, mention sets and rendered spannables,
 * keeping each kind in its own LRU cache keyed by the raw string. Rendering and mention lookups
 * both go through the document cache, which parses on a miss, so a string is parsed once while its
 * entry stays cached. Each entry counts as one, so each cache holds up to 50.
 */
package app.cache

import android.text.SpannableStringBuilder
import android.util.LruCache
import analytics.Analytics
import app.richtext.RichTextCodec
import com.squareup.moshi.Moshi
import com.zentelor.android.data.threadformat.Content
import com.zentelor.android.data.threadformat.Document

class ContentCache : org.koin.core.component.KoinComponent {
    // Resolved lazily from the dependency container's root scope
    private val renderer: RichTextCodec by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<RichTextCodec>(RichTextCodec::class, null, null)
    }
    private val moshi: Moshi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<Moshi>(Moshi::class, null, null)
    }

    private val builderCache = LruCache<String, SpannableStringBuilder>(50)

    /**
     * Reads mentions through documentCache, which is declared later; this works because create
     * only runs on a lookup after construction, not while the field initializers run.
     */
    @Suppress("MagicNumber")
    private val mentionsCache = object : LruCache<String, Set<String>>(
        50
    ) {
        override fun create(key: String?): Set<String>? {
            if (key != null) {

                // Do the fetching
                val document = documentCache.get(key)
                return document?.mentions
            } else {
                Analytics.logError("ContentCache", "Error retrieving mentions")
            }

            return null
        }
    }

    @Suppress("MagicNumber")
    private val documentCache = object : LruCache<String, Document>(
        50
    ) {
        // A null result is not stored, so a string that fails to parse is parsed again on every
        // lookup; malformed JSON makes fromJson throw out of get.
        override fun create(key: String?): Document? {
            if (key != null) {

                // Do the fetching
                val adapter = moshi.adapter(Document::class.java)
                return adapter.fromJson(key)
            } else {
                Analytics.logError("ContentCache", "Error parsing raw document")
            }

            return null
        }
    }

    fun renderContent(content: Content): SpannableStringBuilder? {
        return this.render(content.rawDocument)
    }

    fun getDocument(rawDocument: String?): Document? {
        return documentCache.get(rawDocument)
    }

    fun getMentions(rawDocument: String?): Set<String>? {
        return mentionsCache.get(rawDocument)
    }

    fun render(rawDocument: String?): SpannableStringBuilder? {
        // The returned builder is the cached instance itself, so a caller that edits it changes
        // what later calls for the same string receive.
        var spannable: SpannableStringBuilder? = builderCache.get(rawDocument)
        if (spannable != null) {
            return spannable
        } else {
            val document: Document? = documentCache.get(rawDocument)
            if (document != null) {
                spannable = renderer.toSpannable(document)
                builderCache.put(rawDocument, spannable)
            } else {
                Analytics.logError("ContentCache", "Error processing document string")
            }
        }
        return spannable
    }

    companion object
}
