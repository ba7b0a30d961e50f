package overscroll

import kotlin.math.abs

/**
 * Rubber-band resistance for an over-scroll pull. damp returns the part of the pull that the
 * resistance absorbs, so offset - damp(offset) is how far the content moves: kx / (|x| + k), which
 * follows the finger at first and then approaches k. Example: an offset of 300 px moves the
 * content 150 px.
 */
object OverScrollDamping {
    private const val LIMIT_PX = 300f

    @JvmStatic
    fun damp(offset: Float): Float = offset - LIMIT_PX * offset / (abs(offset) + LIMIT_PX)
}
