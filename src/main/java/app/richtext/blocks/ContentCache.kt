/*
 * Caches rendered markdown for block content. A lookup renders the content on a miss and keeps at
 * most ten results in least-recently-used order.
 */
package app.richtext.blocks

import android.util.LruCache
import com.zentelor.android.data.threadformat.DiffDocumentDeltaType

class BlockContentCache {

    private val contentCache = ContentLruCache()

    fun getContent(source: CacheKey): String {
        return contentCache[source]
    }

    class CacheKey(
        val content: String,
        val deltaType: DiffDocumentDeltaType,
    )

    // Renders the content on a cache miss.
    class ContentLruCache : LruCache<CacheKey, String>(10) {

        override fun create(key: CacheKey?): String? {
            if (key == null) return null
            val markdownText = MarkdownFormatUtil.render(key.content, "github", null, true, key.deltaType)
            return markdownText
        }

    }
}
