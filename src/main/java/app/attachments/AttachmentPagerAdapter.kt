/*
 * Builds one holder per page by the item's kind, binds it with the adapter as its delegate, and
 * keeps it by position until the pager destroys it. The host forwards page selection and zoom and
 * playback changes here. Zoom and playback both write one shared fullscreen flag and report it to
 * the listener, and each page receives that flag when it is selected.
 */
package app.attachments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages of the attachment viewer: images, videos and other files. Zooming an image or playing a
 * video switches the viewer to fullscreen, and a file's open button asks the listener to download
 * it.
 */
class AttachmentPagerAdapter(
    private val items: List<AttachmentItem>,
    private val listener: Listener
) : PagerAdapter(), OtherAttachmentViewHolder.AttachmentDelegate {

    interface Listener {
        fun onItemClicked(item: AttachmentItem.FileItem)

        fun onFullscreenChanged(isFullscreen: Boolean)
    }

    /**
     * Holds only instantiated pages, so selecting or deselecting a position whose page is not
     * created yet does nothing.
     */
    private val holders = mutableMapOf<Int, AttachmentViewHolder>()
    private var fullscreen = false

    override fun getCount(): Int = items.size

    /**
     * The key object returned by instantiateItem is the holder itself, so a view matches only the
     * holder that added it.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = (obj as AttachmentViewHolder).view === view

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        // The when has no else, so each AttachmentItem kind needs its own branch here.
        val holder = when (val item = items[position]) {
            is AttachmentItem.UrlItem -> ImageAttachmentViewHolder.create(inflater, container).also { it.bind(item, this) }
            is AttachmentItem.ThumbnailItem -> VideoAttachmentViewHolder.create(inflater, container).also { it.bind(item, this) }
            is AttachmentItem.FileItem -> OtherAttachmentViewHolder.create(inflater, container).also { it.bind(item, this) }
        }
        container.addView(holder.view)
        holders[position] = holder
        return holder
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val holder = obj as AttachmentViewHolder
        holder.unbind()
        holder.release()
        container.removeView(holder.view)
        holders.remove(position)
    }

    /**
     * The newly shown page takes on the current fullscreen state.
     */
    fun onPageSelected(position: Int) {
        holders[position]?.let {
            it.setActive(fullscreen)
            it.onVisibilityChanged(true)
        }
    }

    fun onPageDeselected(position: Int) {
        holders[position]?.onVisibilityChanged(false)
    }

    fun onZoomChanged(zoomed: Boolean) {
        setFullscreen(zoomed)
    }

    fun onVideoPlaybackChanged(playing: Boolean) {
        setFullscreen(playing)
    }

    override fun onItemSelected(item: AttachmentItem.FileItem) {
        listener.onItemClicked(item)
    }

    /**
     * Zoom and playback share this flag, so the last change from either one wins: a video stopping
     * ends fullscreen even while another page is zoomed.
     */
    private fun setFullscreen(isFullscreen: Boolean) {
        fullscreen = isFullscreen
        listener.onFullscreenChanged(isFullscreen)
    }
}
