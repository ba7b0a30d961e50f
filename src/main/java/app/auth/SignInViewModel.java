package app.auth;

import androidx.lifecycle.ViewModel;

/**
 * Carries credentials between sign-in screens. Each value stays null until its setter runs.
 */
public final class SignInViewModel extends ViewModel {
    private String email;
    private String password;
    private String extraCredential;

    public final void setExtraCredential(String extraCredential) {
        this.extraCredential = extraCredential;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getEmail() {
        return email;
    }

    public final String getExtraCredential() {
        return extraCredential;
    }

    public final String getPassword() {
        return password;
    }

    public final void setEmail(String email) {
        this.email = email;
    }
}
