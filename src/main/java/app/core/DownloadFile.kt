package app.core

import android.net.Uri

/**
 * A file to download into the public Downloads folder. Its name is the last segment of its URL.
 */
class DownloadFile(val url: String, val thumbnailUrl: String) {
    val name: String
        get() = Uri.parse(url).lastPathSegment ?: url.substringAfterLast('/')
}
