/*
 * download needs an attached activity. Below Android Q without the storage permission, it parks
 * the file and asks for the permission, and the activity's result goes to handleResult, which
 * enqueues the file if permission was granted. Each enqueued download gets its own receiver, and
 * its file name is emitted through downloadCompleted when it finishes.
 */
package app.core

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.lang.ref.WeakReference

/**
 * Downloads attachments into the public Downloads folder through the system DownloadManager,
 * asking for the storage permission first where the platform needs it. The activity in front
 * attaches itself and passes back the result of request code 2.
 */
class PermissionHandler {
    /**
     * Weak, so this handler does not keep a finished activity alive; with no live activity,
     * download and handleResult drop their file.
     */
    private var activity: WeakReference<Activity>? = null
    /**
     * One slot: a second download requested while a permission request is open replaces the first,
     * which is then never fetched.
     */
    private var pending: DownloadFile? = null
    private val completed = MutableLiveData<String>()

    fun attach(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    fun detach() {
        activity = null
    }

    /** Emits the name of each file whose download has finished. */
    fun downloadCompleted(): LiveData<String> = completed

    fun download(file: DownloadFile) {
        val activity = activity?.get() ?: return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            pending = file
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE)
            return
        }
        enqueue(activity, file)
    }

    fun handleResult(grantResults: IntArray) {
        val file = pending ?: return
        pending = null
        val activity = activity?.get() ?: return
        // An empty result, as when the request is interrupted, counts as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enqueue(activity, file)
        }
    }

    private fun enqueue(context: Context, file: DownloadFile) {
        // The application context lets the receiver outlive the activity that started the
        // download.
        val appContext = context.applicationContext
        val manager = appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(file.url))
            .setTitle(file.name)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file.name)
        val id = manager.enqueue(request)
        appContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, intent: Intent) {
                // Every finished download reaches every registered receiver, so each receiver acts
                // only on its own id and unregisters right after.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != id) return
                appContext.unregisterReceiver(this)
                // postValue hands the name to the main thread; names posted before it runs are
                // merged, so observers may see only the last one.
                completed.postValue(file.name)
            }
        }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    private companion object {
        const val REQUEST_CODE = 2
    }
}
