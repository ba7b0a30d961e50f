package overscroll

import kotlin.math.abs

/**
 * Rubber-band resistance for an over-scroll pull. damp returns the part of the pull that the
 * resistance absorbs, so offset - damp(offset) is how far the content moves: kx / (|x| + k), which
 * follows the finger at first and then approaches k, 300 dp at the screen's density. Example: an
 * offset of 300 dp moves the content 150 dp.
 */
object OverScrollDamping {
    private const val LIMIT_DP = 300f

    @JvmStatic
    fun damp(offset: Float, density: Float): Float = offset - LIMIT_DP * density * offset / (abs(offset) + LIMIT_DP * density)
}
