/*
 * Drives a two-step sign-in screen. The email step validates the address and asks the auth service
 * for sign-in options. SignInOptionsCallback then either pushes magic-link sign-in or switches the
 * view to the password step, which may offer one identity provider button. The password step
 * checks length, stores the credentials in the shared SignInViewModel and calls auth. Its result
 * hands an account to the login coordinator, pushes AuthCodeController, or shows an error. Each
 * view helper re-reads getView(), does nothing when no view is attached, and returns that view or
 * null.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zentelor.android.R;
import com.zentelor.android.accounts.AuthorizationResponse;
import com.zentelor.android.data.models.IdentityProvider;
import com.zentelor.android.ui.widget.LoadingButton;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;
import app.login.RegistrationBaseController;
import app.login.LoginCoordinator;
import app.login.RouterFactory;
import app.resources.ResourceIds;
import app.analytics.ScreenType;
import app.text.SimpleTextWatcher;
import app.viewutil.TextViewExtensionsKt;
import app.viewutil.EmailValidationKt;
import app.viewutil.ViewUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.text.StringsKt;

public final class SignInController extends RegistrationBaseController {
    /**
     * Assigned in onViewCreated, so it is null until the view exists; submitPasswordSignIn uses it
     * and must run only after that.
     */
    private SignInViewModel signInViewModel;
    /**
     * Resolved through AuthServiceProvider on the first getValue call; SYNCHRONIZED mode makes
     * concurrent first calls share a single resolved instance.
     */
    private final Lazy<ThreadsAPI> authService =
            LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new AuthServiceProvider(this, null, null));

    public SignInController(Bundle bundle) {
        super(bundle);
    }

    /**
     * Package-private so SignInOptionsCallback can report a failed options request; the toast
     * appears only while a view is attached.
     */
    View showUnknownError() {
        View view = getView();
        if (view != null) {
            Toast.makeText(view.getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * A non-null error is a string resource id set on the password input, and the toggle end icon
     * is removed while it shows; null clears the error and restores the toggle.
     */
    private View showPasswordError(Integer error) {
        View view = getView();
        if (view == null) {
            view = null;
        } else if (error != null) {
            ((TextInputEditText) view.findViewById(ResourceIds.signInPasswordInput))
                    .setError(view.getContext().getString(error.intValue()));
            applyPasswordToggle(false);
        } else {
            ((TextInputEditText) view.findViewById(ResourceIds.signInPasswordInput)).setError(null);
            applyPasswordToggle(true);
        }
        return view;
    }

    /**
     * True shows the password step for the given email; false returns to the email step, as the
     * change-email button does with (false, null, null), which leaves the typed email in place and
     * focuses that input.
     */
    View setSignInMode(boolean isPasswordDisplayed, String email, IdentityProvider identityProvider) {
        View view = getView();
        if (view != null) {
            view.findViewById(ResourceIds.stepEmail).setVisibility(isPasswordDisplayed ? View.GONE : View.VISIBLE);
            view.findViewById(ResourceIds.stepPassword).setVisibility(isPasswordDisplayed ? View.VISIBLE : View.GONE);

            // The divider shows only in password mode with a provider: (true, email, provider)
            // shows it, while (true, email, null) and any call with false hide it.
            boolean showIdp = isPasswordDisplayed && identityProvider != null;
            view.findViewById(ResourceIds.dividerSignIn).setVisibility(showIdp ? View.VISIBLE : View.GONE);

            if (isPasswordDisplayed) {
                ((TextView) view.findViewById(ResourceIds.emailTextView)).setText(email);
                if (identityProvider != null) {
                    int identityButtonId = ResourceIds.signInIdentityButton;
                    ((LoadingButton) view.findViewById(identityButtonId))
                            .setText(view.getContext()
                                    .getString(R.string.action_sign_in_with_idp, identityProvider.getDisplayName()));
                    ((LoadingButton) view.findViewById(identityButtonId)).setImageUrl(identityProvider.getLogoURL());
                    ViewUtils.prepareView(view);
                    ((LoadingButton) view.findViewById(identityButtonId))
                            .setOnClickListener(button -> startIdentityProviderSignIn(identityProvider));
                    // A provider whose isRequired is true hides the whole password form, so its
                    // button is the only way forward from this step.
                    setFormHidden(identityProvider.isRequired());
                } else {
                    // Without a provider the form must be made visible again, since an earlier
                    // call with a required provider may have hidden it.
                    setFormHidden(false);
                    ((TextInputEditText) view.findViewById(ResourceIds.signInPasswordInput)).requestFocus();
                }
            } else {
                ((TextInputEditText) view.findViewById(ResourceIds.signInEmailInput)).requestFocus();
            }
        }
        return view;
    }

    /**
     * Shows or hides the password field, sign-in button, password divider and separator together;
     * GONE also removes them from layout.
     */
    private View setFormHidden(boolean hidden) {
        View view = getView();
        if (view != null) {
            int visibility = hidden ? View.GONE : View.VISIBLE;
            ((TextInputLayout) view.findViewById(ResourceIds.signInPasswordField)).setVisibility(visibility);
            ((LoadingButton) view.findViewById(ResourceIds.signInButton)).setVisibility(visibility);
            ((TextView) view.findViewById(ResourceIds.dividerPassword)).setVisibility(visibility);
            view.findViewById(ResourceIds.passwordSeparator).setVisibility(visibility);
        }
        return view;
    }

    // Lets SignInOptionsCallback reach the inherited coordinator.
    LoginCoordinator coordinator() {
        return getLoginCoordinator();
    }

    /**
     * Returns the password field layout, or null when the view or field is missing.
     */
    private TextInputLayout applyPasswordToggle(boolean isVisible) {
        View view = getView();
        TextInputLayout layout = null;
        if (view != null) {
            TextInputLayout passwordField = (TextInputLayout) view.findViewById(ResourceIds.signInPasswordField);
            if (passwordField != null) {
                // The mode check makes repeated true calls cheap: the text watcher calls this on
                // every edit, and the icon and tint are set only when the mode actually changes.
                if (isVisible && passwordField.getEndIconMode() != TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                    passwordField.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                    passwordField.setEndIconDrawable(TextViewExtensionsKt.tintDrawable(
                            passwordField.getContext().getDrawable(R.drawable.password_file_selector),
                            ContextCompat.getColor(passwordField.getContext(), R.color.iris_primary)));
                } else if (!isVisible) {
                    passwordField.setEndIconMode(TextInputLayout.END_ICON_NONE);
                }
                layout = passwordField;
            }
        }
        return layout;
    }

    private ThreadsAPI getAuthService() {
        return authService.getValue();
    }

    private View submitEmailStep() {
        View view = getView();
        String error = null;
        if (view != null) {
            int emailInputId = ResourceIds.signInEmailInput;
            String email = StringsKt.trim(
                    String.valueOf(((TextInputEditText) view.findViewById(emailInputId)).getText())).toString();

            if (email.length() == 0) {
                EditText emailInput = (TextInputEditText) view.findViewById(emailInputId);
                View currentView = getView();
                if (currentView != null) {
                    Context context = currentView.getContext();
                    if (context != null) {
                        error = context.getString(R.string.error_field_required);
                    }
                }
                // If no context was found, error stays null and this clears any earlier error
                // instead of setting one.
                emailInput.setError(error);
                ((TextInputEditText) view.findViewById(emailInputId)).requestFocus();
            } else if (!EmailValidationKt.isValidEmail(email)) {
                EditText emailInput = (TextInputEditText) view.findViewById(emailInputId);
                if (emailInput != null) {
                    View currentView = getView();
                    if (currentView != null) {
                        Context context = currentView.getContext();
                        if (context != null) {
                            error = context.getString(R.string.error_invalid_email);
                        }
                    }
                    emailInput.setError(error);
                }
                ((TextInputEditText) view.findViewById(emailInputId)).requestFocus();
            } else {
                ((LoadingButton) view.findViewById(ResourceIds.loadingSignInButtonEmail)).startLoading();
                // The callback receives this view, controller and email, because it needs them to
                // switch steps or push MagicLinkController.
                getAuthService().getSignInOptions(email)
                        .enqueue(new SignInOptionsCallback(view, this, email));
            }
        }
        return view;
    }

    private boolean isValidPassword(String password) {
        // Accepts eight or more characters, untrimmed: "1234567" fails, "12345678" passes.
        return password.length() > 7;
    }

    /**
     * Returns silently with no attached view; otherwise it passes the context and chosen provider
     * to RouterFactory.createClient.
     */
    private void startIdentityProviderSignIn(IdentityProvider identityProvider) {
        View view = getView();
        Context context;
        if (view == null) {
            context = null;
        } else {
            context = view.getContext();
        }
        if (context == null) {
            return;
        }
        RouterFactory.createClient(context, identityProvider);
    }

    /**
     * Reads both inputs and clears any earlier password error. The auth request is sent only for a
     * password of at least eight characters; otherwise an invalid-password error is shown.
     */
    private void submitPasswordSignIn() {
        View view = getView();
        AppCompatEditText emailView;
        if (view == null) {
            emailView = null;
        } else {
            emailView = (TextInputEditText) view.findViewById(ResourceIds.signInEmailInput);
        }
        View currentView = getView();
        TextInputEditText passwordView;
        if (currentView == null) {
            passwordView = null;
        } else {
            passwordView = (TextInputEditText) currentView.findViewById(ResourceIds.signInPasswordInput);
        }
        if (passwordView != null) {
            passwordView.setError(null);
        }

        // With a missing view, String.valueOf receives null and yields the text "null". That gives
        // a four-character password, which fails the length check and takes the error branch.
        String email = StringsKt.trim(String.valueOf(emailView == null ? null : emailView.getText())).toString();
        String password = String.valueOf(passwordView == null ? null : passwordView.getText());

        if (!TextUtils.isEmpty(password) && isValidPassword(password)) {
            // Email and password go into the shared view model before the request, so the values
            // are stored whatever the response turns out to be.
            signInViewModel.setEmail(email);
            signInViewModel.setPassword(password);
            View buttonParent = getView();
            if (buttonParent != null) {
                LoadingButton signInButton = (LoadingButton) buttonParent.findViewById(ResourceIds.signInButton);
                if (signInButton != null) {
                    signInButton.startLoading();
                }
            }
            getAuthService().auth(email, password, null)
                    .enqueue(new BaseResponseCallback<AuthorizationResponse>() {
                        @Override
                        public void onResult(Result<AuthorizationResponse> result) {
                            Result.Success<AuthorizationResponse> success;
                            boolean stopLoading;
                            // Only a Success carrying a non-null value enters this branch; a
                            // Success with a null value falls to the else branch and matches
                            // neither error type there.
                            if (result instanceof Result.Success
                                    && (success = (Result.Success<AuthorizationResponse>) result).getValue() != null) {
                                AuthorizationResponse response = success.getValue();
                                if (response instanceof AuthorizationResponse.Account) {
                                    // An account ends this screen's work; the coordinator receives
                                    // it and the spinner is stopped below.
                                    getLoginCoordinator().onAccountReceived(((AuthorizationResponse.Account) response).getAccount());
                                    stopLoading = true;
                                } else if (response instanceof AuthorizationResponse.AdditionalFactorRequired) {
                                    // The spinner keeps running while AuthCodeController, given an
                                    // empty bundle, is pushed on top.
                                    stopLoading = false;
                                    getLoginCoordinator().pushController(new AuthCodeController(new Bundle()));
                                } else {
                                    // Any other response subtype only stops the spinner, with no
                                    // message.
                                    stopLoading = true;
                                }
                            } else {
                                // Error shows invalid credentials on the password field and
                                // refocuses it, Failure shows the generic toast, and both stop the
                                // spinner.
                                if (result instanceof Result.Error) {
                                    showPasswordError(R.string.error_invalid_credentials);
                                    View resultView = getView();
                                    if (resultView != null) {
                                        EditText passwordInput =
                                                (TextInputEditText) resultView.findViewById(ResourceIds.signInPasswordInput);
                                        if (passwordInput != null) {
                                            passwordInput.requestFocus();
                                        }
                                    }
                                } else if (result instanceof Result.Failure) {
                                    showUnknownError();
                                }
                                stopLoading = true;
                            }
                            if (stopLoading) {
                                // The view is fetched again because it may have been detached
                                // while the request was in flight.
                                View resultView = getView();
                                if (resultView != null) {
                                    LoadingButton signInButton =
                                            (LoadingButton) resultView.findViewById(ResourceIds.signInButton);
                                    if (signInButton != null) {
                                        signInButton.stopLoading();
                                    }
                                }
                            }
                        }
                    });
        } else {
            // Empty or short input never reaches the network; the error goes on the password
            // field, which also drops its toggle icon.
            showPasswordError(R.string.error_invalid_password);
            if (passwordView != null) {
                passwordView.requestFocus();
            }
        }
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_IN;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // Obtained from sharedViewModelProvider, so the instance is shared with other controllers,
        // not owned by this one.
        signInViewModel = sharedViewModelProvider().get(SignInViewModel.class);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        // Inflates the layout and wires every listener once, so the handlers exist before either
        // step is shown.
        View view = inflater.inflate(R.layout.controller_signin, container, false);
        int passwordInputId = ResourceIds.signInPasswordInput;

        ((TextInputEditText) view.findViewById(passwordInputId))
                .setOnEditorActionListener((textView, actionId, event) -> {
                    // Only the Done action or IME_NULL submits; other actions return false and are
                    // left to default handling.
                    if (actionId != EditorInfo.IME_NULL && actionId != EditorInfo.IME_ACTION_DONE) {
                        return false;
                    }
                    submitPasswordSignIn();
                    return true;
                });

        ((TextInputEditText) view.findViewById(passwordInputId)).addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit restores the toggle icon that showPasswordError removes; the error text
                // on the input is left as is.
                applyPasswordToggle(true);
            }
        });

        ((LoadingButton) view.findViewById(ResourceIds.loadingSignInButtonEmail))
                .setOnClickListener(clicked -> submitEmailStep());

        ((LoadingButton) view.findViewById(ResourceIds.signInButton))
                .setOnClickListener(clicked -> submitPasswordSignIn());

        ((Button) view.findViewById(ResourceIds.changeEmailButton))
                .setOnClickListener(clicked -> setSignInMode(false, null, null));

        ((Button) view.findViewById(ResourceIds.magicLinkButton))
                .setOnClickListener(clicked -> getLoginCoordinator().pushController(new MagicLinkController(new Bundle())));

        ((Button) view.findViewById(ResourceIds.forgotPasswordButton))
                .setOnClickListener(clicked -> getLoginCoordinator().pushController(new ForgotPasswordController(new Bundle())));

        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
