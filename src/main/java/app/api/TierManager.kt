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
}
