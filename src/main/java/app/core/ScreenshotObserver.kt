/*
 * Watches media content changes, looks up the file path behind each changed URI, and tells a
 * listener when that path contains "screenshots". The changed URI waits in pendingUri until read
 * permission is available. If permission is missing, the listener is asked to show a rationale, or
 * else the permission is requested, and onRequestPermissionsResult resumes the lookup once it is
 * granted. The activity and the listener are held only weakly, so each step returns quietly once
 * either has been collected.
 */
package app.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference
import org.koin.core.component.KoinComponent

class ScreenshotObserver : KoinComponent {

    private var activityRef: WeakReference<Activity>? = null
    private var listenerRef: WeakReference<ScreenshotListener>? = null
    /**
     * Holds only the latest changed URI, so a newer change overwrites one not yet processed;
     * processPendingUri clears it before the lookup, so each stored URI is looked up at most once.
     */
    private var pendingUri: Uri? = null

    /**
     * A Handler built with no argument uses the looper of the constructing thread, so onChange is
     * delivered on that thread.
     */
    private val contentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            pendingUri = uri
            if (hasReadPermission()) {
                processPendingUri()
            } else {
                handlePermissionRationale()
            }
        }
    }

    private fun handlePermissionRationale() {
        val activity = activityRef?.get() ?: return
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                activity, Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            listenerRef?.get()?.onPermissionRationale()
        } else {
            requestStoragePermission()
        }
    }

    private fun hasReadPermission(): Boolean {
        val activity = activityRef?.get() ?: return false
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun notifyScreenshotFound(path: String) {
        listenerRef?.get()?.onScreenshotFound(path)
    }

    private fun processPendingUri() {
        val uri = pendingUri ?: return
        pendingUri = null
        // The URI has already been cleared here, so if the activity is gone the change is dropped
        // rather than retried.
        val activity = activityRef?.get() ?: return
        val imagePath = queryDataPath(activity, uri)
        if (imagePath != null && containsScreenshots(imagePath)) {
            notifyScreenshotFound(imagePath)
        }
    }

    fun onRequestPermissionsResult(activity: Activity, grantResults: IntArray) {
        // Only the first result is read, matching the single permission requested; an empty array,
        // which Android sends for a cancelled request, returns early and keeps pendingUri for a
        // later grant.
        val index = grantResults.getOrNull(0) ?: return
        when (index) {
            PackageManager.PERMISSION_GRANTED -> {
                if (pendingUri != null) {
                    processPendingUri()
                }
            }
            PackageManager.PERMISSION_DENIED -> {
                val shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                if (shouldShowRequestPermissionRationale) {
                    listenerRef?.get()?.onPermissionRationale()
                }
            }
        }
    }

    interface ScreenshotListener {
        fun onScreenshotFound(imagePath: String?)
        fun onPermissionRationale()
    }

    /**
     * Request code 1 is sent, but onRequestPermissionsResult does not check it, so the caller must
     * forward only this request's results there.
     */
    fun requestStoragePermission() {
        val activity = activityRef?.get() ?: return
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            1
        )
    }

    companion object {

        /**
         * Returns the DATA column of the first row; a null cursor, an empty result or an
         * IllegalStateException all give null.
         */
        private fun queryDataPath(context: Context, uri: Uri): String? {
            try {
                val projection = arrayOf(
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA
                )
                context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val path = cursor.getString(
                            cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                        )
                        return path
                    }
                }
            } catch (ignored: IllegalStateException) {
            }
            return null
        }

        /**
         * Case-insensitive substring test: "/DCIM/Screenshots/a.png" gives true, and a null path
         * gives false.
         */
        private fun containsScreenshots(path: String?): Boolean {
            return path?.lowercase()?.contains("screenshots") == true
        }
    }
}
