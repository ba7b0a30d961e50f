/*
 * Hosts the sign-in and sign-up screens. LoginCoordinator drives two containers, and a two-segment
 * toggle switches between them. Deep links from the launch intent or a later intent go through
 * DeepLinkHandler, which hands the URI back to handleUri and then to the coordinator. Two
 * background images slide sideways in an endless loop, and remote config is fetched on each
 * resume.
 */
package com.zentelor.android

import android.animation.ValueAnimator
import android.net.Uri
import android.content.Intent
import android.os.Bundle
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.core.DeepLinkHandler
import app.core.DeepLinkListener
import app.core.RemoteFeatureFlags
import app.login.LoginCoordinator
import org.koin.android.ext.android.inject
import app.resources.ResourceIds
import app.ui.drawable.SegmentedToggleControl

class LoginActivity : AppCompatActivity(), DeepLinkListener, SegmentedToggleControl.OnSegmentSelectedListener {

    private val presenter: LoginCoordinator by inject()

    private val sessionMonitor: RemoteFeatureFlags by inject()

    private var toggleControl: SegmentedToggleControl? = null

    private var backgroundAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Saved state is passed so the coordinator can restore which mode was showing.
        presenter.attach(this,
                findViewById(ResourceIds.controllerContainerSignin),
                findViewById(ResourceIds.controllerContainerSignup),
                savedInstanceState)

        val layout = findViewById<FrameLayout>(ResourceIds.toggleControl)
        toggleControl = SegmentedToggleControl(layout, this)
        // The title order must match onSegmentSelected, where index 0 is sign-in and 1 is sign-up.
        toggleControl?.setTitles(listOf(R.string.action_sign_in, R.string.action_sign_up))

        startBackgroundAnimation()

        val intent = intent
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        sessionMonitor.fetchRemoteConfig()
    }

    /**
     * Listeners are removed and the infinite animator is cancelled so it stops and drops the two
     * ImageViews its listener captured once the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        toggleControl = null
        backgroundAnimator?.removeAllUpdateListeners()
        backgroundAnimator?.cancel()
        backgroundAnimator = null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent?.let(this::handleIntent)
    }

    /**
     * Indexes other than 0 and 1 are ignored.
     */
    override fun onSegmentSelected(index: Int) {
        when (index) {
            0 -> presenter.switchMode(LoginCoordinator.LoginMode.SIGN_IN, false)
            1 -> presenter.switchMode(LoginCoordinator.LoginMode.SIGN_UP, false)
        }
    }

    fun setToggleIndex(index: Int) {
        toggleControl?.select(index)
    }

    /**
     * The enabled flag is mapped to the toggle's visibility. Calls before onCreate or after
     * onDestroy do nothing because toggleControl is null then.
     */
    fun setToggleEnabled(enabled: Boolean) {
        toggleControl?.setVisible(enabled)
    }

    /**
     * This is the DeepLinkListener callback, and null URIs are dropped.
     */
    override fun handleUri(uri: Uri?) {
        uri?.let(this::presentUri)
    }

    private fun presentUri(uri: Uri) {
        presenter.handleDeepLink(uri)
    }

    private fun handleIntent(intent: Intent) {
        // This activity is passed both as the context and as the listener, so any URI that is
        // found comes back through handleUri.
        DeepLinkHandler.handleIntent(this, intent, this)
    }

    private fun startBackgroundAnimation() {
        val backgroundOne = findViewById<ImageView>(R.id.background_one)
        val backgroundTwo = findViewById<ImageView>(R.id.background_two)

        // One pass from 0 to 1 takes 50 seconds, repeats forever and moves at a constant speed
        // because the interpolator is linear.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.duration = 50000

        animator.addUpdateListener { animation -> animateBackground(backgroundOne, backgroundTwo, animation) }
        animator.start()
        backgroundAnimator = animator
    }

    /**
     * Both images shift by backgroundOne's width times progress. For example, with a width of 1080
     * and progress 0.25 the shift is 270, so image one is at -270 and image two at 810. They
     * always stay one width apart, and at progress 1 image two sits at 0, where image one began.
     */
    private fun animateBackground(backgroundOne: ImageView, backgroundTwo: ImageView, animation: ValueAnimator) {
        val progress = animation.animatedValue as Float

        val width = backgroundOne.width

        val translationX = width * progress

        backgroundOne.translationX = -translationX
        backgroundTwo.translationX = -translationX + width
    }

    /**
     * When canGoBack returns true the press is consumed and the activity stays open. Otherwise the
     * default back behaviour runs.
     */
    override fun onBackPressed() {
        if (!presenter.canGoBack()) {
            super.onBackPressed()
        }
    }

}
