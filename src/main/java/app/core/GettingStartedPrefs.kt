/*
 * Keeps one boolean per card type in SharedPreferences. A card shows until dismiss sets its flag,
 * and stays hidden after that. The companion maps each type to a badge value and to card content
 * without touching preferences.
 */
package app.core

import android.content.SharedPreferences
import androidx.core.content.edit
import com.zentelor.android.R
import app.feed2.FeedItem

/**
 * Preference-backed store of which "getting started" empty-state cards have been dismissed.
 */
class GettingStartedPrefs(private val prefs: SharedPreferences) {

	/**
	 * Each prefKey is the stored preference name. Renaming one loses the dismissal already saved
	 * under the old name.
	 */
	enum class GettingStartedType(private val prefKey: String) {
		HOME("GettingStartedHelper.HOME_IS_DISMISSED"),
		CREATE_SPACE("GettingStartedHelper.CREATE_SPACE_IS_DISMISSED"),
		FOLLOW_UP("GettingStartedHelper.FOLLOW_UP_IS_DISMISSED"),
		UPDATE_PROFILE("GettingStartedHelper.UPDATE_PROFILE_IS_DISMISSED"),
		PROFILE("GettingStartedHelper.PROFILE_IS_DISMISSED"),
		DIRECT("GettingStartedHelper.DIRECT_IS_DISMISSED");

		fun getPrefKey(): String = prefKey
	}

	fun dismiss(type: GettingStartedType) {
		// By default, the androidx edit extension applies the change asynchronously.
		prefs.edit {
			putBoolean(type.getPrefKey(), true)
		}
	}

	fun shouldShow(type: GettingStartedType): Boolean {
		// A key that was never written reads as false, so every card shows until it is dismissed.
		return !prefs.getBoolean(type.getPrefKey(), false)
	}

	companion object {
		/**
		 * CREATE_SPACE, FOLLOW_UP and UPDATE_PROFILE have no badge. The when is exhaustive over
		 * the enum, so any new type must be added here.
		 */
		fun badgeFor(type: GettingStartedType): Int? = when (type) {
			GettingStartedType.CREATE_SPACE -> null
			GettingStartedType.FOLLOW_UP -> null
			GettingStartedType.UPDATE_PROFILE -> null
			GettingStartedType.PROFILE -> 0
			GettingStartedType.HOME -> 1
			GettingStartedType.DIRECT -> 5
		}

		/**
		 * CREATE_SPACE has no card. FOLLOW_UP passes null as the last argument, where every other
		 * card passes an action string.
		 */
		fun cardFor(type: GettingStartedType): FeedItem.CountItem? = when (type) {
			GettingStartedType.CREATE_SPACE -> null
			GettingStartedType.FOLLOW_UP -> FeedItem.CountItem(
				R.string.getting_started_followup_title,
				R.string.getting_started_followup_description,
				R.drawable.empty_state_follow_up,
				null
			)
			GettingStartedType.DIRECT -> FeedItem.CountItem(
				R.string.getting_started_direct_title,
				R.string.getting_started_direct_description,
				R.drawable.empty_state,
				R.string.getting_started_direct_action,
			)
			GettingStartedType.HOME -> FeedItem.CountItem(
				R.string.getting_started_home_title,
				R.string.getting_started_home_description,
				R.drawable.empty_state_home,
				R.string.getting_started_home_action,
			)
			GettingStartedType.PROFILE -> FeedItem.CountItem(
				R.string.getting_started_profile_empty_title,
				R.string.getting_started_profile_empty_description,
				R.drawable.empty_state,
				R.string.getting_started_profile_empty_action,
			)
			GettingStartedType.UPDATE_PROFILE -> FeedItem.CountItem(
				R.string.getting_started_profile_title,
				R.string.getting_started_profile_description,
				R.drawable.empty_state,
				R.string.getting_started_profile_action,
			)
		}
	}
}
