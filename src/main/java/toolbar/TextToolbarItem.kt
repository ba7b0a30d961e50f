package toolbar

/**
 * A toolbar item shown as a text button labelled [text].
 */
class TextToolbarItem(val text: String) : ToolbarClicks()
