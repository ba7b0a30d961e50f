package app.core

import android.net.Uri

/**
 * A screen that opens links: DeepLinkHandler.handleIntent hands it the link an intent carries.
 */
interface DeepLinkListener {
    fun handleUri(uri: Uri?)
}
