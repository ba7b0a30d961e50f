/*
 * Generic host activity: intent extras choose the RequestCode that ModalController shows in the
 * content container, the arguments it gets, and theme, fullscreen and fade-out options. Each extra
 * is read lazily once and then reused for every later show call. Permission results with request
 * code 2 go to PermissionHandler, which is attached again on each resume.
 */
package com.zentelor.android

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.core.PermissionHandler
import app.navigation.ModalController
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import app.resources.ResourceIds

class ModalActivity : AppCompatActivity() {

    companion object {

        /**
         * These are the keys callers put on the launching intent. EXTRA_IS_MODAL is written into
         * the arguments here rather than read from the intent.
         */
        const val EXTRA_MODAL_VIEW = "ModalActivity.EXTRA_MODAL_VIEW"
        const val EXTRA_MODAL_ARGUMENTS = "ModalActivity.EXTRA_MODAL_ARGUMENTS"
        const val EXTRA_IS_MODAL = "ModalActivity.EXTRA_IS_MODAL"
        const val EXTRA_FADE_TRANSITION = "ModalActivity.EXTRA_FADE_TRANSITION"
        const val EXTRA_IS_TRANSLUCENT = "ModalActivity.EXTRA_IS_TRANSLUCENT"
        const val EXTRA_HIDE_STATUS_BAR = "ModalActivity.EXTRA_HIDE_STATUS_BAR"

    }

    private val router by inject<ModalController>(named("ModalActivity"))
    private val permissionHandler by inject<PermissionHandler>()

    /**
     * The caller's bundle is used when one is present, and otherwise a new empty bundle. In both
     * cases EXTRA_IS_MODAL is set to true, and the same instance is passed on in onCreate and on
     * every resume.
     */
    private val arguments by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        var bundle = Bundle()
        if (intent.hasExtra(ModalActivity.EXTRA_MODAL_ARGUMENTS)) {
            bundle = intent.getBundleExtra(ModalActivity.EXTRA_MODAL_ARGUMENTS)!!
        }
        bundle.putBoolean(ModalActivity.EXTRA_IS_MODAL, true)
        bundle
    }

    private val modalView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Callers must put a RequestCode in EXTRA_MODAL_VIEW. Without it, this cast throws on first
        // access in onCreate.
        intent.getSerializableExtra(ModalActivity.EXTRA_MODAL_VIEW) as RequestCode
    }

    private val isHideStatusBar by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        intent.getBooleanExtra(ModalActivity.EXTRA_HIDE_STATUS_BAR, false)
    }

    private val isFadeTransition by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        intent.getBooleanExtra(ModalActivity.EXTRA_FADE_TRANSITION, false)
    }

    private val isTranslucent by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        intent.getBooleanExtra(ModalActivity.EXTRA_IS_TRANSLUCENT, false)
    }

    /**
     * The fast fade pair is applied after super.finish, and only when EXTRA_FADE_TRANSITION was
     * set. Otherwise the default close animation stays.
     */
    override fun finish() {
        super.finish()

        if (isFadeTransition) {
            overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme must be set before setContentView for the inflated views to use it.
        // Translucent modals keep the manifest theme.
        if (!isTranslucent) {
            setTheme(R.style.AppTheme_Modal_Light)
        }

        if (isHideStatusBar) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        setContentView(R.layout.activity_modal)
        // On first start the router is shown twice, here with saved state and again in onResume
        // with null.
        router.show(this, findViewById(ResourceIds.contentContainer), savedInstanceState, modalView, arguments)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // request code used for permission requests
        if (requestCode == 2) {
            // Only grantResults are forwarded; the permissions array is not passed on.
            permissionHandler.handleResult(grantResults)
        }
    }

    override fun onResume() {
        super.onResume()

        // The shared modal router and its navigator are this activity's own again when it comes back
        // to the front; Conductor hands back the router it already holds for the container.
        router.show(this, findViewById(ResourceIds.contentContainer), null, modalView, arguments)
        permissionHandler.attach(this)
    }

    /**
     * Back leaves the activity only when the router reports no back stack.
     */
    override fun onBackPressed() {
        if (!router.hasBackStack()) {
            super.onBackPressed()
        }
    }

}
