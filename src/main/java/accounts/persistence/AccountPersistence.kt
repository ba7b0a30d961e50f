package accounts.persistence

import com.zentelor.android.accounts.Account

/**
 * Where the signed-in account is kept between runs; AuthService reads and writes through it.
 */
interface AccountPersistence {
    fun getCurrentAccount(): Account?

    fun saveAccount(account: Account?)
}
