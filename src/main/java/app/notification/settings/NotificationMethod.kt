package app.notification.settings

/**
 * The channels a user can be notified through, one switch row each on the global settings screen.
 */
enum class NotificationMethod {
    PUSH,
    EMAIL,
    SLACK
}
