package app.richtext3

/**
 * Marks the range a style was applied to, so the style can be read back from the text and removed
 * together with its styling spans.
 */
class TextStyleMarkerSpan(val style: Style)
