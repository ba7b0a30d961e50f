/*
 * Shows a video attachment page whose still image swaps to an inline VideoView when tapped.
 * togglePlayback flips the playing flag, starts or stops the video and animates the player and
 * thumbnail containers. Unless told not to, it also reports the new state to the adapter, which is
 * held weakly. A visibility change while playing toggles back without notifying, and release stops
 * playback.
 */
package app.attachments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import app.resources.ResourceIds
import app.viewutil.dpToPx
import app.viewutil.loadImage
import app.viewutil.setVisibleAnimated
import com.zentelor.android.R
import java.lang.ref.WeakReference
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class VideoAttachmentViewHolder(view: View) : AttachmentViewHolder(view) {
    private val mediaController: MediaController
    /**
     * Held weakly so the holder does not keep the adapter alive; if the reference is cleared, the
     * notification is just skipped.
     */
    private var delegate: WeakReference<AttachmentPagerAdapter>? = null
    private var playing: Boolean = false

    init {
        val videoView = view.findViewById<VideoView>(ResourceIds.video_view)

        // NOTE: we need it to attach media controller
        mediaController = MediaController(view.context)
        // The controller is anchored and attached once at construction, so every later bind reuses
        // it.
        mediaController.setAnchorView(videoView)
        videoView.setMediaController(mediaController)
    }

    override fun release() {
        stopPlayback()
    }

    /**
     * Behaves the same on show and hide: if a video is playing, it is stopped and the thumbnail
     * returns, and the adapter is not notified.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (playing) {
            togglePlayback(notifyDelegate = false)
        }
    }

    fun bind(item: AttachmentItem.ThumbnailItem, delegate: AttachmentPagerAdapter) {
        this.delegate = WeakReference(delegate)

        if (item.originalUrl != null) {
            val imageView = view.findViewById<ImageView>(ResourceIds.video_thumbnail_view)
            // 24 dp is converted to pixels and used as the corner radius of the rounded transform
            // on the still image.
            val playIconRadius = view.context.dpToPx(24)
            val options = RequestOptions().transform(RoundedCorners(playIconRadius))
            imageView.loadImage(item.originalUrl, options, null)
        }

        val previewWrapper = view.findViewById<FrameLayout>(ResourceIds.thumbnail_container)
        previewWrapper.setOnClickListener { togglePlayback() }

        val videoView = view.findViewById<VideoView>(ResourceIds.video_view)
        // Only sets the path; playback waits for a tap on the thumbnail container or on the toggle
        // button.
        videoView.setVideoPath(item.url)

        val playIcon = view.findViewById<ImageButton>(ResourceIds.video_toggle_button)
        playIcon.setOnClickListener { togglePlayback() }
    }

    private fun startPlayback() {
        val videoView = view.findViewById<VideoView>(ResourceIds.video_view)
        videoView.requestFocus()
        videoView.start()
    }

    private fun stopPlayback() {
        val videoView = view.findViewById<VideoView>(ResourceIds.video_view)
        videoView.stopPlayback()
    }

    private fun togglePlayback(notifyDelegate: Boolean = true) {
        // The flag flips first, so the views and the delegate all see the new state. For example,
        // a tap while stopped makes playing true, starts the video, shows the player and hides the
        // thumbnail.
        playing = !playing
        if (playing) startPlayback() else stopPlayback()
        val playbackView = view.findViewById<FrameLayout>(ResourceIds.video_player_container)
        playbackView.setVisibleAnimated(playing)
        val previewView = view.findViewById<FrameLayout>(ResourceIds.thumbnail_container)
        previewView.setVisibleAnimated(!playing)
        if (notifyDelegate) {
            this.delegate?.get()?.onVideoPlaybackChanged(playing)
        }
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): VideoAttachmentViewHolder {
            val view = inflater.inflate(R.layout.item_video_attachment, parent, false)
            return VideoAttachmentViewHolder(view)
        }
    }

}
