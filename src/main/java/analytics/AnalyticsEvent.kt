package analytics

sealed class AnalyticsEvent {
    abstract val type: AnalyticsEventType
    abstract val properties: Map<String, String>?

    val name: String
        get() = type.name.lowercase()

    /** A tap on a control, with optional details such as the template slug. */
    data class Interaction(
        override val type: AnalyticsEventType,
        override val properties: Map<String, String>?
    ) : AnalyticsEvent()
}
