/*
 * Shows one URL image in a zoomable PhotoView inside an attachment pager and switches it between a
 * zoomed-out and a zoomed-in set of scale levels. Every state change goes through applyState,
 * which records the zoom flag, tells the pager adapter given to bind about tap-driven changes, and
 * resets the view's scale. Construction and setActive force the state without notifying the
 * adapter, while a tap flips it with animation and does notify. The adapter stays null until bind
 * runs, so taps before that reach no one.
 */
package app.attachments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.resources.ResourceIds
import app.viewutil.loadImage
import com.github.chrisbanes.photoview.PhotoView
import com.zentelor.android.R

class ImageAttachmentViewHolder(
    view: View
) : AttachmentViewHolder(view) {

    private val photoView = view.findViewById<PhotoView>(ResourceIds.photo_view)

    /**
     * Mirrors the last applied state; applyState uses it to skip repeated requests and
     * onPhotoClicked uses it to pick the opposite state.
     */
    private var zoomed = false
    private var delegate: AttachmentPagerAdapter? = null

    /**
     * Every holder starts zoomed out; force makes the scale levels get set even though the flag is
     * already false.
     */
    init {
        applyState(
            zoomed = false,
            animated = true,
            force = true
        )
    }

    /**
     * The active page gets the zoomed-in levels and inactive pages the zoomed-out ones, without
     * animation and without an adapter callback, because force is true.
     */
    override fun setActive(active: Boolean) {
        applyState(
            zoomed = active,
            animated = false,
            force = true
        )
    }

    override fun unbind() {
    }

    fun bind(
        item: AttachmentItem.UrlItem,
        delegate: AttachmentPagerAdapter
    ) {
        this.delegate = delegate
        loadImage(
            imageView = photoView,
            url = item.url
        )

        photoView.setOnClickListener {
            onPhotoClicked(
                view = it
            )
        }
    }

    private fun onPhotoClicked(view: View) {
        applyState(
            zoomed = !zoomed,
            animated = true,
            force = false
        )
    }

    private fun applyState(
        zoomed: Boolean,
        animated: Boolean,
        force: Boolean
    ) {
        // Without force, a request that matches the current state does nothing, so the adapter is
        // never told about the same state twice.
        if (!force && this.zoomed == zoomed) {
            return
        }

        this.zoomed = zoomed

        // Only tap-driven changes are reported, so the pager hears about user toggles and not
        // about page activation.
        if (!force) {
            delegate?.onZoomChanged(zoomed)
        }

        // Both sets are strictly increasing, as PhotoView scale levels need: zoomed out gives 0.8,
        // 0.81 and 0.82, which keeps the image near 80 percent with almost no zoom range, while
        // zoomed in allows 1.0 up to 5.0.
        val minScale = if (zoomed) 1.0f else 0.8f
        val midScale = if (zoomed) 1.75f else 0.81f
        val maxScale = if (zoomed) 5.0f else 0.82f

        photoView.setScaleLevels(
            minScale,
            midScale,
            maxScale
        )

        // The scale is reset to the new minimum, so each toggle lands at exactly 1.0 or 0.8 and
        // drops any earlier pinch zoom.
        photoView.setScale(
            minScale,
            animated
        )
    }

    companion object {

        fun create(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): ImageAttachmentViewHolder {
            val view = inflater.inflate(
                R.layout.item_image_attachment,
                parent,
                false
            )

            return ImageAttachmentViewHolder(
                view = view
            )
        }
    }
}
