/*
 * Runs the sign-up password step: it shows the email or identity-provider domain being signed up,
 * checks the typed password and, once it passes, stores it in the sign-up view model and asks the
 * sign-up coordinator to advance. Validation runs on every edit, and the keyboard's done or enter
 * action submits along the same path as the continue button. When the view model holds an identity
 * provider, an extra button starts provider sign-in instead, and attaching with a domain already
 * set starts that sign-in straight away.
 */
package app.signup;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.zentelor.android.R;
import com.zentelor.android.data.models.IdentityProvider;
import com.zentelor.android.ui.widget.LoadingButton;

import app.analytics.ScreenType;
import app.core.CustomTabsLauncher;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.login.RegistrationBaseController;
import app.login.RouterFactory;
import app.resources.ResourceIds;
import app.text.SimpleTextWatcher;

public final class PasswordController extends RegistrationBaseController {

    /**
     * Resolved from the login coordinator on first use and reused on every later call.
     */
    private final Lazy<SignUpCoordinator> coordinator = LazyKt.lazy(
            new Function0<SignUpCoordinator>() {
                public final SignUpCoordinator invoke() {
                    return PasswordController.this.getLoginCoordinator().getSignUpCoordinator();
                }
            }
    );

    public PasswordController(@NonNull Bundle bundle) {
        super(bundle);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP_PASSWORD;
    }

    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);
        // A pending domain with a known provider triggers provider sign-in as soon as the view
        // attaches; clearing the domain afterwards stops the next attach from starting it again,
        // while without a provider the domain is kept.
        if (getSignUpViewModel().getDomain() != null) {
            IdentityProvider identityProvider = getSignUpViewModel().getIdentityProvider();
            if (identityProvider != null) {
                loginWithProvider(identityProvider);
                getSignUpViewModel().setDomain(null);
            }
        }
    }

    private void loginWithProvider(IdentityProvider identityProvider) {
        // Needs a live view for its context; without one the call does nothing, not even marking
        // the email verified.
        Context context = getView() == null ? null : getView().getContext();
        if (context == null) {
            return;
        }
        getSignUpViewModel().setEmailVerified(true);

        RouterFactory.createClient(context, identityProvider);
    }

    private SignUpCoordinator getCoordinator() {
        return coordinator.getValue();
    }

    /**
     * Any password of 8 or more characters passes, so "abcdefg" (7) fails and "abcdefgh" (8)
     * passes.
     */
    private boolean isValidPassword(String password) {
        return password.length() > 7;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.controller_signup_password,
                container, false);
        // With a domain set, the description shows that domain rather than the current email.
        String domain = getSignUpViewModel().getDomain();
        ((TextView) view.findViewById(ResourceIds.description))
                .setText(domain == null
                        ? getSignUpViewModel().getCurrentEmail()
                        : domain);

        ((LoadingButton) view.findViewById(ResourceIds.continueButton))
                .setText(view.getContext().getString(R.string.action_continue));

        ((Button) view.findViewById(ResourceIds.backButton))
                .setOnClickListener(v -> getCoordinator().handleBack());

        ((TextInputEditText) view.findViewById(ResourceIds.passwordInput))
                .addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        validatePasswordField();
                    }
                });
        ((TextInputEditText) view.findViewById(ResourceIds.passwordInput))
                .setOnEditorActionListener((v, actionId, event) -> {
                    // IME_NULL covers an enter key and IME_ACTION_DONE the soft keyboard's done
                    // key; returning true consumes the event so the keyboard does not act on it as
                    // well.
                    if (actionId == EditorInfo.IME_NULL
                            || actionId == EditorInfo.IME_ACTION_DONE) {
                        submitPassword();
                        return true;
                    }
                    return false;
                });

        ((Button) view.findViewById(ResourceIds.termsButton))
                .setOnClickListener(v -> openTerms());

        ((LoadingButton) view.findViewById(ResourceIds.continueButton))
                .setOnClickListener(v -> submitPassword());

        // Without a provider the whole identity-provider section is hidden.
        IdentityProvider provider = getSignUpViewModel().getIdentityProvider();
        if (provider != null) {
            ((LoadingButton) view.findViewById(ResourceIds.idpButton))
                    .setText(view.getContext().getString(R.string.action_sign_up_with_idp,
                            provider.getDisplayName()));
            ((LoadingButton) view.findViewById(ResourceIds.idpButton))
                    .setOnClickListener(v -> loginWithProvider(provider));
        } else {
            view.findViewById(ResourceIds.idpSection).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs after each text change, so the continue button's enabled state follows the length rule
     * for the current text; does nothing when the view is gone.
     */
    private View validatePasswordField() {
        View view = getView();
        if (view != null) {
            String password = String.valueOf(((TextInputEditText) view.findViewById(ResourceIds.passwordInput)).getText());
            setContinueButtonEnabled(isValidPassword(password));
        }
        return view;
    }

    private View submitPassword() {
        View view = getView();
        if (view != null) {
            ((TextInputEditText) view.findViewById(ResourceIds.passwordInput)).setError(null);
            String password = String.valueOf(((TextInputEditText) view.findViewById(ResourceIds.passwordInput)).getText());
            // An empty field gets the required-field error and a short one the invalid-password
            // error; both refocus the field and stop before anything is stored.
            if (TextUtils.isEmpty(password)) {
                ((TextInputEditText) view.findViewById(ResourceIds.passwordInput))
                        .setError(view.getContext().getString(R.string.error_field_required));
                ((TextInputEditText) view.findViewById(ResourceIds.passwordInput)).requestFocus();
            } else if (!isValidPassword(password)) {
                ((TextInputEditText) view.findViewById(ResourceIds.passwordInput))
                        .setError(view.getContext().getString(R.string.error_invalid_password));
                ((TextInputEditText) view.findViewById(ResourceIds.passwordInput)).requestFocus();
            } else {
                // Stored and marked verified before advancing; from the password step the
                // coordinator moves to SSO landing when an org is selected, otherwise to the name
                // step.
                getSignUpViewModel().setPassword(password);
                getSignUpViewModel().setEmailVerified(true);
                getCoordinator().advance();
            }
        }
        return view;
    }

    private Unit openTerms() {
        // Opens the terms page in a custom tab only when the controller has an activity; without
        // one nothing is opened.
        Activity activity = getActivity();
        if (activity != null) {
            CustomTabsLauncher.INSTANCE.openInBrowser(activity,
                    Uri.parse("https://legal.example/terms"));
            return Unit.INSTANCE;
        }
        return null;
    }

}
