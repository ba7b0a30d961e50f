/*
 * Keeps at most one Account as a JSON list in SharedPreferences, using a Moshi List<Account>
 * adapter built on each call. saveAccount writes a one-element list, or an empty one for null,
 * under a single key, and getCurrentAccount parses that list back. Creating the store writes null
 * to the current-account-id key, which removes that entry.
 */
package accounts.persistence

import android.content.SharedPreferences
import androidx.core.content.edit
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.zentelor.android.accounts.Account

class AccountPreferencesStore(
    private val prefs: SharedPreferences,
    private val moshi: Moshi
) : AccountPersistence {

    companion object {
        private const val CURRENT_ACCOUNT_ID = "PreferencesPersistence.CURRENT_ACCOUNT_ID"
        private const val ACCOUNTS = "PreferencesPersistence.ACCOUNTS"
    }

    init {
        prefs.edit {
            putString(CURRENT_ACCOUNT_ID, null)
        }
    }

    override fun getCurrentAccount(): Account? {

        val type = Types.newParameterizedType(List::class.java, Account::class.java)
        val adapter: JsonAdapter<List<Account>> = moshi.adapter(
            type
        )

        val json = prefs.getString(ACCOUNTS, null)

        // The result is null when nothing was ever saved, when the stored list is empty after
        // saveAccount(null), or when fromJson returns null.
        return json?.let { adapter.fromJson(it) }?.getOrNull(0)
    }

    override fun saveAccount(account: Account?) {

        val type = Types.newParameterizedType(List::class.java, Account::class.java)
        val adapter: JsonAdapter<List<Account>> = moshi.adapter(
                type
        )

        val accounts = account?.let { listOf(it) } ?: emptyList()
        val json = adapter.toJson(accounts)

        prefs.edit {
            putString(ACCOUNTS, json)
        }
    }
}
