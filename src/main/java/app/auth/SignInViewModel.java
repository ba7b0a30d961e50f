/*
 * Holds the email, password and pending token gathered during sign-in in a ViewModel, so the
 * values persist across configuration changes. The host factory creates it at activity scope,
 * which lets controllers pushed in the flow share one instance.
 */
package app.auth;

import androidx.lifecycle.ViewModel;

public final class SignInViewModel extends ViewModel {
    private String email;
    private String password;
    private String pendingToken;

    public final void setPendingToken(String pendingToken) {
        this.pendingToken = pendingToken;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getEmail() {
        return email;
    }

    public final String getPendingToken() {
        return pendingToken;
    }

    public final String getPassword() {
        return password;
    }

    public final void setEmail(String email) {
        this.email = email;
    }
}
