package app.ui.base

/**
 * A screen that can hide itself when it is the last one left on its router.
 */
interface Hideable {
    fun hide()
}
