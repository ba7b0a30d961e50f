package app.drawer

/**
 * The actions offered in the thread context drawer, in no particular order; the view model
 * decides which appear and in what order.
 */
enum class ThreadAction {
    ADD_SOMEONE,
    EDIT_THREAD,
    THREAD_HISTORY,
    SHARE_THREAD,
    NOTIFICATION_SETTINGS,
    FOLLOW_UP,
    COMPLETE_FOLLOW_UP,
    DELETE_THREAD,
}
