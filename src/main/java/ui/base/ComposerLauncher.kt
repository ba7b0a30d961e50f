package ui.base

import android.content.Intent
import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.zentelor.android.R
import com.zentelor.android.RequestCode

/**
 * Opens a screen in ModalActivity, which maps [RequestCode] to its controller. With forResult the
 * modal's result (RESULT_OK plus "ModalActivity.EXTRA_MODAL_RESULT") comes back to the opening
 * controller's onActivityResult under [RequestCode.code].
 *
 * modal: slide in as a modal; false fades in and out instead. hideStatusBar: full screen.
 * translucent: keep the screen below visible (swipe-to-dismiss viewers). clearRoot: the opening
 * activity is finished, so the modal replaces it.
 */
object ComposerLauncher {

    private const val MODAL_ACTIVITY = "com.zentelor.android.ModalActivity"

    @JvmStatic
    @JvmOverloads
    fun launch(
        controller: Controller,
        requestCode: RequestCode,
        modal: Boolean = true,
        hideStatusBar: Boolean = false,
        translucent: Boolean = false,
        args: Bundle = Bundle(),
        forResult: Boolean = true,
        clearRoot: Boolean = false,
    ) {
        val activity = controller.activity ?: return
        val intent = Intent().setClassName(activity, MODAL_ACTIVITY)
            .putExtra("ModalActivity.EXTRA_MODAL_VIEW", requestCode)
            .putExtra("ModalActivity.EXTRA_MODAL_ARGUMENTS", args)
            .putExtra("ModalActivity.EXTRA_FADE_TRANSITION", !modal)
            .putExtra("ModalActivity.EXTRA_IS_TRANSLUCENT", translucent)
            .putExtra("ModalActivity.EXTRA_HIDE_STATUS_BAR", hideStatusBar)
        if (forResult) {
            controller.startActivityForResult(intent, requestCode.code)
        } else {
            controller.startActivity(intent)
        }
        if (!modal) {
            activity.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast)
        }
        if (clearRoot) {
            activity.finish()
        }
    }
}

fun Controller.launch(
    requestCode: RequestCode,
    modal: Boolean = true,
    args: Bundle = Bundle(),
    forResult: Boolean = true,
) {
    ComposerLauncher.launch(this, requestCode, modal = modal, args = args, forResult = forResult)
}
