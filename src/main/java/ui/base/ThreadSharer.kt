package ui.base

import android.content.Intent
import com.bluelinelabs.conductor.Controller

/**
 * Shares a thread's link as plain text through the system chooser. The link is the form the app's
 * deep-link handler opens: https://app.example/<threadId>.
 */
object ThreadSharer {

    @JvmStatic
    fun share(controller: Controller, threadId: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://app.example/$threadId")
        controller.startActivity(Intent.createChooser(intent, null))
    }
}
