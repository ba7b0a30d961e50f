/*
 * onMessage takes ids, a thread and an optional content. Accept, decline and ignore take the
 * RequestItem itself.
 */
package inbox

import com.zentelor.android.data.models.RequestItem

/**
 * Actions on an inbox request row.
 */
interface RequestActionListener {
    fun onMessage(threadId: String, contentId: String?)

    fun onAccept(requestItem: RequestItem)

    fun onDecline(requestItem: RequestItem)

    fun onIgnore(requestItem: RequestItem)
}
