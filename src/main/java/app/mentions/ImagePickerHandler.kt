/*
 * Launches the image picker intent through the controller's startActivityForResult with a fixed
 * request code, so the result returns to that controller. isPickedResult accepts a result only
 * with that code, RESULT_OK and a non-null intent. The controller is held weakly, and start does
 * nothing once it is gone or has no activity.
 */
package app.mentions

import android.app.Activity
import android.content.Intent
import com.esafirm.imagepicker.features.ImagePicker
import ui.base.BaseController
import java.lang.ref.WeakReference

class ImagePickerHandler(controller: BaseController) :
    ImagePicker() {

    private val controllerRef: WeakReference<BaseController> =
        WeakReference(controller)

    init {
        init(controller.activity)
    }

    override fun start() {
        start(PICK_IMAGE_REQUEST)
    }

    override fun start(requestCode: Int) {
        val controller = controllerRef.get() ?: return
        val activity = controller.activity ?: return
        controllerRef.get()?.startActivityForResult(getIntent(activity), requestCode)
    }

    companion object {

    fun isPickedResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        return resultCode == Activity.RESULT_OK
                && requestCode == PICK_IMAGE_REQUEST && intent != null
    }
}}

private const val PICK_IMAGE_REQUEST = 5
