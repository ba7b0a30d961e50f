package app.attachments

import android.view.View

/**
 * One page of the attachment viewer. The pager adapter tells it when it becomes the shown page,
 * when it leaves the screen and when it is destroyed.
 */
abstract class AttachmentViewHolder(val view: View) {

    /**
     * Called when the page is shown; active is the viewer's current fullscreen state.
     */
    open fun setActive(active: Boolean) {
    }

    open fun unbind() {
    }

    open fun release() {
    }

    open fun onVisibilityChanged(visible: Boolean) {
    }
}
