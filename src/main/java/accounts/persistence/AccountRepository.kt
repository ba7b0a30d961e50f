package accounts.persistence

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.resources.AccountService
import com.zentelor.android.accounts.Account

/**
 * Ends the session, on the user's request (logOut) or when the server no longer accepts its tokens
 * (revoke). getAccounts() emits the remaining accounts after each change, and only then.
 */
class AccountRepository(
    private val authService: AuthService,
    private val accountService: AccountService
) {
    private val accounts = MutableLiveData<List<Account>>()

    fun getAccounts(): LiveData<List<Account>> = accounts

    fun logOut() {
        authService.saveAccount(null)
        // The push token belongs to the signed-out user: drop it.
        accountService.refreshToken()
        accounts.postValue(listOfNotNull(authService.getAccount()))
    }

    fun revoke() {
        logOut()
    }
}
