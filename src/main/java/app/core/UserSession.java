/*
 * Read access to login state, the current user and their id, and permission checks.
 */
package app.core;

import com.zentelor.android.data.models.User;

public interface UserSession {
    boolean isLoggedIn();
    String getUserId();
    User getCurrentUser();
    boolean hasPermission(String permission);
}
