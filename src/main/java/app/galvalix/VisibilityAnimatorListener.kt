/*
 * Applies a target visibility to a view once its animation ends. A fading-out view therefore keeps
 * its space until the fade finishes, and only then becomes, for example, GONE.
 */
package app.galvalix

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class VisibilityAnimatorListener(
      private val view: View,
        private val visibility: Int): AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.visibility = visibility
    }

}
