/*
 * Shows the in-app update prompt when App Center Distribute reports a new release, limited to once
 * per calendar day unless the release is mandatory. The time of the last prompt is kept in
 * SharedPreferences, so the limit survives restarts. The registered activity is held weakly and
 * must match the activity in the callback; register has to run before any callback, and
 * clearActivity stops further prompts.
 */
package app.core

import android.app.Activity
import android.app.AlertDialog
import android.content.SharedPreferences
import android.text.format.DateUtils
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.distribute.Distribute
import com.microsoft.appcenter.distribute.DistributeListener
import com.microsoft.appcenter.distribute.ReleaseDetails
import com.zentelor.android.R
import org.koin.core.component.KoinComponent
import java.lang.ref.WeakReference

class UpdateCoordinator : KoinComponent, DistributeListener {

    private val prefs: SharedPreferences by lazy { getKoin().get<SharedPreferences>() }
    /**
     * Held weakly so the coordinator does not keep a destroyed activity alive; a collected or
     * cleared reference suppresses the dialog.
     */
    private var activityRef: WeakReference<Activity>? = null

    private fun shouldShowDialog(activity: Activity): Boolean {
        // Also false after clearActivity, since null never equals the passed activity.
        if (activityRef?.get() != activity) {
            return false
        }
        // -1 is the default read when no time is stored, meaning the dialog has never been shown.
        if (lastShownTime == -1L) {
            return true
        }
        // Example: shown at 09:00 today, another release at 15:00 gives isToday true and no
        // dialog; the same release tomorrow shows it again.
        return !DateUtils.isToday(
            lastShownTime
        )
    }

    private var lastShownTime: Long
        get() = prefs.getLong(KEY_LAST_TIME_UPDATE_DIALOG_SHOWN, -1)
        /**
         * apply() writes the preference asynchronously.
         */
        private set(time) {
            prefs.edit().putLong(
                KEY_LAST_TIME_UPDATE_DIALOG_SHOWN,
                time
            ).apply()
        }

    private fun showUpdateDialog(isMandatory: Boolean) {
        val activity = activityRef?.get() ?: return
        // Not cancelable, so the user must press install or postpone to close it.
        AlertDialog.Builder(activity)
            .setTitle(R.string.internal_app_update_available)
            .setCancelable(false)
            .setMessage(
                if (isMandatory) R.string.internal_app_update_mandatory_description else R.string.internal_app_update_optional_description
            )
            .setPositiveButton(
                R.string.internal_app_update_install
            ) { dialog, which ->
                // Install update
                Distribute.notifyUpdateAction(
                    -1
                )
                dialog.dismiss()
            }
            .setNegativeButton(
                R.string.internal_app_update_postpone
            ) { dialog, which -> dialog.dismiss() }
            .show()
        // Recorded whatever the user later chooses, and also for mandatory releases.
        lastShownTime = System.currentTimeMillis()
    }

    override fun onReleaseAvailable(activity: Activity, details: ReleaseDetails?): Boolean {
        val shouldShow = shouldShowDialog(activity)
        // A mandatory release skips the activity and daily checks, but showUpdateDialog still
        // returns silently when no activity is held.
        if (shouldShow || (details != null && details.isMandatoryUpdate())) {
            showUpdateDialog(details?.isMandatoryUpdate() ?: false)
        }
        // Returning true tells Distribute this listener handles the prompt, so the SDK does not
        // show its own dialog.
        return true
    }

    /**
     * Later release callbacks then neither pass shouldShowDialog nor find an activity to show a
     * dialog on.
     */
    fun clearActivity() {
        activityRef = null
    }

    fun register(activity: Activity) {
        if ("".isNotEmpty() && !AppCenter.isConfigured()) {
            AppCenter.start(
                activity.application,
                "",
                Distribute::class.java,
                Analytics::class.java
            )
            Distribute.setListener(this)
            // Stored only here, so shouldShowDialog fails for every activity until this line has
            // run.
            activityRef = WeakReference<Activity>(activity)
        }
    }

    companion object {
        private const val KEY_LAST_TIME_UPDATE_DIALOG_SHOWN =
            "UpdateCoordinator.KEY_LAST_TIME_UPDATE_DIALOG_SHOWN"
    }
}
