/*
 * Runs the sign-up step where the user replaces their email address. Each edit of the email field
 * rechecks the address and turns the continue button on or off. Continue validates again, then
 * sends the address with the sign-up code and any invitation data through ThreadsAPI. A successful
 * reply with a body saves the returned uuid and the new email on the shared sign-up view model and
 * advances the sign-up coordinator; any other reply shows a short error toast. The API client and
 * the coordinator are both resolved lazily on first use.
 */
package app.signup;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import app.analytics.ScreenType;
import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;
import app.login.RegistrationBaseController;
import app.resources.ResourceIds;
import app.text.SimpleTextWatcher;
import app.viewutil.EmailValidationKt;

import com.google.android.material.textfield.TextInputEditText;
import com.zentelor.android.R;
import com.zentelor.android.data.models.EmailVerificationResponse;
import com.zentelor.android.ui.widget.LoadingButton;

import kotlin.Lazy;
import kotlin.TuplesKt;

import java.util.Map;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

public final class ChangeEmailController extends RegistrationBaseController {
    /**
     * Resolved from Koin on first access; the synchronized mode means racing first reads still get
     * one shared instance.
     */
    private final Lazy api = LazyKt.lazy(kotlin.LazyThreadSafetyMode.SYNCHRONIZED, new ChangeEmailApiProvider(this, null, null));
    /**
     * The coordinator is fetched from the login coordinator on first use, so it is not touched
     * during construction.
     */
    private final Lazy router = LazyKt.lazy(new Function0<SignUpCoordinator>() {
        @Override
        public final SignUpCoordinator invoke() {
            return ChangeEmailController.this.getLoginCoordinator().getSignUpCoordinator();
        }
    });

    public ChangeEmailController(Bundle bundle) {
        super(bundle);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP_CHANGE_EMAIL;
    }

    private final ThreadsAPI getAuthService() {
        return (ThreadsAPI) api.getValue();
    }

    private final SignUpCoordinator getSignUpCoordinator() {
        return (SignUpCoordinator) router.getValue();
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        // Sets the continue button state once the view is attached, since the text watcher only
        // reacts to later edits.
        validateEmailField();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View view = inflater.inflate(R.layout.controller_signup_change_email, container, false);

        TextInputEditText email = view.findViewById(ResourceIds.email);
        email.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                validateEmailField();
            }
        });

        LoadingButton continueBtn = view.findViewById(ResourceIds.continue_button);
        continueBtn.setOnClickListener((v) -> onSubmitClicked(this, v));

        Button backBtn = view.findViewById(ResourceIds.back_button);
        backBtn.setOnClickListener((v) -> onBackClicked(this, v));

        return view;
    }

    private static final void onSubmitClicked(ChangeEmailController controller, View view) {
        controller.submitNewEmail();
    }

    /**
     * Returns the email field when the view and field exist, whether or not the address passed,
     * and null otherwise; the click handler ignores the value. An invalid address only sets an
     * inline error and moves focus, so no request is sent.
     */
    private final TextInputEditText submitNewEmail() {
        View view = getView();
        if (view != null) {
            TextInputEditText email = view.findViewById(ResourceIds.email);
            if (email != null) {
                if (!EmailValidationKt.isTextValidEmail(email)) {
                    email.setError(email.getContext().getString(R.string.error_invalid_email));
                    email.requestFocus();
                } else {
                    // Loading stays on until the callback runs, and the callback turns it off for
                    // both success and failure.
                    setLoading(true);
                    String emailValue = String.valueOf(email.getText());
                    ThreadsAPI authService = getAuthService();
                    // The current sign-up code, invitation token and invitation org id go with the
                    // request. The token and org id are null when there is no invitation link.
                    String code = getSignUpViewModel().getCode();
                    OnboardingViewModel.InvitationLink invitationLink = getSignUpViewModel().getInvitationLink();
                    String token = invitationLink == null ? null : invitationLink.getUid();
                    // The invitation link is read again here; its hash becomes the fourth
                    // argument, or null when there is no link.
                    OnboardingViewModel.InvitationLink orgInvitationLink = getSignUpViewModel().getInvitationLink();
                    authService.sendEmailVerificationCode(emailValue, code, token,
                            orgInvitationLink != null ? orgInvitationLink.getHash() : null)
                            .enqueue(new BaseResponseCallback<EmailVerificationResponse>() {
                                @Override
                                public void onResult(Result<EmailVerificationResponse> result) {
                                    setLoading(false);
                                    // A non-Success result and a Success whose value is null both
                                    // fall through to the error toast.
                                    if (result instanceof Result.Success
                                            && ((Result.Success<EmailVerificationResponse>) result).getValue() != null) {
                                        getSignUpViewModel().setUuid(((Result.Success<EmailVerificationResponse>) result).getValue().getUuid());
                                        // The email is saved only after the server accepts it, so
                                        // a failed request leaves the earlier email on the view
                                        // model.
                                        getSignUpViewModel().setEmail(emailValue);
                                        getSignUpCoordinator().advance();
                                    } else {
                                        // The view is fetched again because the controller may
                                        // have lost it while the request was pending; in that case
                                        // no toast is shown.
                                        View currentView = getView();
                                        if (currentView != null) {
                                            Toast.makeText(currentView.getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                }
                return email;
            }
        }
        return null;
    }

    /**
     * Shared by onAttach and the text watcher; returns the view, or null before a view exists, in
     * which case the button is left as it is.
     */
    private View validateEmailField() {
        View view = getView();
        if (view != null) {
            TextInputEditText email = view.findViewById(ResourceIds.email);
            setContinueButtonEnabled(EmailValidationKt.isTextValidEmail(email));
            return view;
        }
        return null;
    }

    private static final void onBackClicked(ChangeEmailController controller, View view) {
        controller.getSignUpCoordinator().handleBack();
    }

    @Override
    public Map<String, String> getScreenParams() {
        // Analytics parameters: a single sign_up_source entry naming the source of the current
        // sign-up flow.
        return MapsKt.mapOf(TuplesKt.to("sign_up_source", getSignUpViewModel().getSignUpFlow().getSourceName()));
    }
}
