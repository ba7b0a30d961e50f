package requests

import com.zentelor.android.data.models.RequestItem

/**
 * State of a request item as its flags give it.
 */
object RequestStatus {

    /**
     * A request stays active until it is completed, declined or closed by its author.
     */
    @JvmStatic
    fun isActive(item: RequestItem): Boolean =
        item.isCompleted != true && item.isDeclined != true && item.isClosedByActor != true
}
