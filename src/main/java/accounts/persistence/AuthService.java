package accounts.persistence;

import com.zentelor.android.accounts.Account;
import com.zentelor.android.data.models.User;

import app.cache.ViewerRepository;
import app.core.UserSession;

import org.koin.java.KoinJavaComponent;

/**
 * The signed-in session: the one stored account and its tokens. Logged in means an account is
 * stored; the user id is the account's uid.
 */
public final class AuthService implements UserSession {
    private final AccountPersistence store;

    public AuthService(AccountPersistence store) {
        this.store = store;
    }

    public Account getAccount() {
        return store.getCurrentAccount();
    }

    public void saveAccount(Account account) {
        store.saveAccount(account);
    }

    /**
     * The store keeps a single account, so a newly signed-in account replaces any earlier one.
     */
    public void addAccount(Account account) {
        store.saveAccount(account);
    }

    public boolean hasAccount() {
        return getAccount() != null;
    }

    @Override
    public boolean isLoggedIn() {
        return hasAccount();
    }

    @Override
    public String getUserId() {
        Account account = getAccount();
        return account == null ? null : account.getUid();
    }

    public String getViewerId() {
        return getUserId();
    }

    /**
     * The viewer as last fetched from the server, or null while logged out or not yet fetched.
     */
    @Override
    public User getCurrentUser() {
        if (!isLoggedIn()) {
            return null;
        }
        ViewerRepository viewers = KoinJavaComponent.get(ViewerRepository.class);
        return viewers.getViewer();
    }

    /**
     * True when the given user is the signed-in one, whose own profile and content may be managed.
     */
    @Override
    public boolean hasPermission(String userId) {
        return isCurrentUser(userId);
    }

    public boolean isCurrentUser(String userId) {
        return userId != null && userId.equals(getUserId());
    }
}
