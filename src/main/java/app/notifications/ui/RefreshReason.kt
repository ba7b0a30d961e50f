package app.notifications.ui

/**
 * Why the notification list is fetched: the screen was opened (the bell is then marked seen) or
 * the data changed in the background.
 */
enum class RefreshReason {
    PAGE_VIEW,
    BACKGROUND_REFRESH
}
