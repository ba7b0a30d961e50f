package app.text.spans

/**
 * Makes a new span object for each use: one span object can be set on a text only once, so a
 * style that is applied to several ranges needs a fresh span each time.
 */
interface SpanStyle {
    fun createSpan(): Any
}
