/*
 * Runs the first sign-up step, where the user enters an email address. The field is prefilled from
 * the view model's current email and from later email LiveData updates, and it is locked when the
 * view model reports the account as activated. Continue trims and validates the address, stores
 * it, and asks ThreadsAPI for sign-up options. On success the first identity provider in the
 * reply, or null, is saved and the sign-up coordinator advances; a failure shows a toast. The
 * continue button is kept in step with whether the field holds a valid email.
 */
package app.signup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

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
import com.zentelor.android.data.models.IdentityProvider;
import com.zentelor.android.data.models.SignInOptionsResponse;
import com.zentelor.android.ui.widget.LoadingButton;

import kotlin.Lazy;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.Map;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class EmailSignUpController extends RegistrationBaseController {
    private final Lazy api = LazyKt.lazy(kotlin.LazyThreadSafetyMode.SYNCHRONIZED, new EmailSignUpApiProvider(this, null, null));
    private final Lazy emailRouter = LazyKt.lazy(new Function0<SignUpCoordinator>() {
        @Override
        public final SignUpCoordinator invoke() {
            return EmailSignUpController.this.getLoginCoordinator().getSignUpCoordinator();
        }
    });

    public EmailSignUpController(Bundle bundle) {
        super(bundle);
    }


    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP;
    }

    private final ThreadsAPI getAuthService() {
        return (ThreadsAPI) api.getValue();
    }

    private final SignUpCoordinator getEmailRouter() {
        return (SignUpCoordinator) emailRouter.getValue();
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        // Removing earlier observers first keeps repeated attaches from stacking duplicate
        // observers on the same LiveData.
        getSignUpViewModel().getEmailLiveData().removeObservers(this);
        getSignUpViewModel().getEmailLiveData().observe(this, (str) -> onEmailChanged(this, str));
        // Sets the button state on attach, since the text watcher only reacts to later edits.
        updateEmailState();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View view = inflater.inflate(R.layout.controller_signup, container, false);

        TextInputEditText email = view.findViewById(ResourceIds.email);
        email.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateEmailState();
            }
        });

        LoadingButton continueBtn = view.findViewById(ResourceIds.continue_button);
        continueBtn.setOnClickListener((v) -> onContinueClicked(this, v));
        // An empty or null stored email leaves the field as it is.
        if (!TextUtils.isEmpty(getSignUpViewModel().getCurrentEmail())) {
            fillEmailField(getSignUpViewModel().getCurrentEmail());
        }

        return view;
    }

    private static final void onEmailChanged(EmailSignUpController controller, String str) {
        // Empty or null emails from the LiveData are ignored, so clearing the stored value never
        // wipes the field.
        if (!TextUtils.isEmpty(str)) {
            controller.fillEmailField(str);
        }
    }

    /**
     * Returns the field it filled, or null when there is no view or field. setText fires the text
     * watcher, which re-evaluates the continue button.
     */
    private TextInputEditText fillEmailField(String email) {
        View view = getView();
        if (view != null) {
            TextInputEditText emailField = view.findViewById(ResourceIds.email);
            if (emailField != null) {
                emailField.setText(email);
                // A locked email is shown greyed out and can't be edited
                emailField.setEnabled(!getSignUpViewModel().isActivated());
                if (getSignUpViewModel().isActivated()) {
                    // Activated accounts get a grey background to match the disabled state;
                    // otherwise the usual white field background is restored, undoing any earlier
                    // grey.
                    emailField.setBackgroundColor(ContextCompat.getColor(emailField.getContext(), R.color.iris_background_grey));
                } else {
                    emailField.setBackgroundResource(R.drawable.background_button_white_large);
                }
                return emailField;
            }
        }
        return null;
    }

    /**
     * Returns the view, or null before a view exists, in which case nothing changes.
     */
    private View updateEmailState() {
        View view = getView();
        if (view != null) {
            TextInputEditText email = view.findViewById(ResourceIds.email);
            setContinueButtonEnabled(EmailValidationKt.isTextValidEmail(email));
            return view;
        }
        return null;
    }

    private static final void onContinueClicked(EmailSignUpController controller, View view) {
        controller.submitEmail();
    }

    private View submitEmail() {
        View view = getView();
        if (view != null) {
            TextInputEditText email = view.findViewById(ResourceIds.email);
            // Clears any earlier error so only the message from the current check is shown.
            email.setError(null);
            String emailString = StringsKt.trim(String.valueOf(email.getText())).toString();
            // An address that is empty after trimming gets the required-field error. A malformed
            // address gets the invalid-email error. Either way focus moves to the field.
            if (emailString.length() == 0) {
                email.setError(view.getContext().getString(R.string.error_field_required));
                email.requestFocus();
            } else if (!EmailValidationKt.isValidEmail(emailString)) {
                email.setError(view.getContext().getString(R.string.error_invalid_email));
                email.requestFocus();
            } else {
                // The email is saved before the request, so it stays on the view model even if the
                // request fails.
                getSignUpViewModel().setEmail(emailString);
                setLoading(true);
                getAuthService().getSignUpOptions(emailString, null)
                        .enqueue(new BaseResponseCallback<SignInOptionsResponse>() {
                            @Override
                            public void onResult(Result<SignInOptionsResponse> result) {
                                setLoading(false);
                                if (result instanceof Result.Success) {
                                    // A Success with a null body or a null provider list still
                                    // advances, with the identity provider set to null; when the
                                    // list has several providers, only the first is kept.
                                    SignInOptionsResponse response = ((Result.Success<SignInOptionsResponse>) result).getValue();
                                    IdentityProvider provider = null;
                                    if (response != null) {
                                        List<IdentityProvider> identityProviders = response.getIdentityProviders();
                                        if (identityProviders != null) {
                                            provider = CollectionsKt.firstOrNull(identityProviders);
                                        }
                                    }
                                    getSignUpViewModel().setIdentityProvider(provider);
                                    getEmailRouter().advance();
                                } else {
                                    // Read again because the view may be gone when the reply
                                    // arrives; in that case the toast is skipped.
                                    View currentView = getView();
                                    if (currentView != null) {
                                        Toast.makeText(currentView.getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
            }
        }
        // Returns the view whatever the outcome, or null when there is none; the click handler
        // ignores it.
        return view;
    }

    @Override
    public Map<String, String> getScreenParams() {
        return MapsKt.mapOf(TuplesKt.to("sign_up_source", getSignUpViewModel().getSignUpFlow().getSourceName()));
    }
}
