package accounts.persistence

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.OrgStore
import app.resources.AccountService
import com.zentelor.android.accounts.Account
import executor.MainHandler
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Ends the session, on the user's request (logOut) or when the server no longer accepts its tokens
 * (revoke). getAccounts() emits the remaining accounts after each change, and only then.
 */
class AccountRepository(
    private val authService: AuthService,
    private val accountService: AccountService
) : KoinComponent {
    private val accounts = MutableLiveData<List<Account>>()
    private val orgStore: OrgStore by inject()

    fun getAccounts(): LiveData<List<Account>> = accounts

    fun logOut() {
        authService.saveAccount(null)
        // The push token belongs to the signed-out user: drop it.
        accountService.refreshToken()
        // So does the chosen org. Its observers are screens, and revoke runs on OkHttp's thread,
        // so the reset runs on the main thread.
        MainHandler(Looper.getMainLooper()).execute { orgStore.reset() }
        accounts.postValue(listOfNotNull(authService.getAccount()))
    }

    fun revoke() {
        logOut()
    }
}
