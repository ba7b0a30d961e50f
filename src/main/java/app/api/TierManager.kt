package app.api

import android.content.SharedPreferences
import com.zentelor.android.api.Tier

class TierManager(defaultTierName: String, private val prefs: SharedPreferences) {

    var tier: Tier
        private set
    init {
        @Suppress("LocalVariableName")
        val PREFS_OVERRIDE_TIER = "TierManager.PREFS_OVERRIDE_TIER"
        // A stored override wins over the default tier name.
        val tierName = prefs.getString(PREFS_OVERRIDE_TIER, defaultTierName)!!
        // Throws IllegalArgumentException if the name matches no Tier constant.
        tier = Tier.valueOf(tierName)
        Tier.valueOf(defaultTierName)
    }

    /**
     * Base URL of the API: a server address set in prefs or as a system property (the local
     * backend replacement, for runs and tests) wins over the tier's own address.
     */
    val api: String
        get() = override(PREFS_OVERRIDE_API, "threads.api") ?: tier.api

    /** Address of the socket, overridden the same way as [api]. */
    val socket: String
        get() = override(PREFS_OVERRIDE_SOCKET, "threads.socket") ?: tier.socket

    /** Base URL of the app's static assets (emoji data), overridden the same way as [api]. */
    val assets: String
        get() = override(PREFS_OVERRIDE_ASSETS, "threads.assets") ?: "https://assets.example/"

    private fun override(prefsKey: String, property: String): String? =
        prefs.getString(prefsKey, null)?.takeIf { it.isNotEmpty() }
            ?: System.getProperty(property)?.takeIf { it.isNotEmpty() }

    companion object {
        const val PREFS_OVERRIDE_API = "TierManager.PREFS_OVERRIDE_API"
        const val PREFS_OVERRIDE_SOCKET = "TierManager.PREFS_OVERRIDE_SOCKET"
        const val PREFS_OVERRIDE_ASSETS = "TierManager.PREFS_OVERRIDE_ASSETS"
    }
}
