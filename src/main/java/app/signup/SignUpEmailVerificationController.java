/*
 * Runs the sign-up screen where the user types the emailed verification code. Each edit of the
 * code field resets the status line, and once the field holds six characters
 * submitVerificationCode locks the field and requests an activation token. ActivationTokenCallback
 * then either stores the token and advances the coordinator, or shows the incorrect-code status.
 * The resend button asks the API to send the email again. Sign-up data is read through
 * getSignUpViewModel, and the coordinator and the API are resolved lazily on first use.
 */
package app.signup;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zentelor.android.R;
import com.zentelor.android.data.models.EmailVerificationResponse;

import app.analytics.ScreenType;
import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;
import app.login.LoginCoordinator;
import app.login.RegistrationBaseController;
import app.resources.ResourceIds;
import app.text.SimpleTextWatcher;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class SignUpEmailVerificationController extends RegistrationBaseController {
    private final Lazy viewModel;
    private final Lazy apiService;

    public SignUpEmailVerificationController(Bundle bundle) {
        super(bundle);
        // The coordinator is looked up through the login coordinator on the first getViewModel
        // call, not when the controller is built.
        viewModel = LazyKt.lazy(() -> getLoginCoordinator().getSignUpCoordinator());
        // SYNCHRONIZED mode makes concurrent first reads share one resolved ThreadsAPI instance.
        apiService = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new VerificationApiProvider(this, null, null));
    }

    /**
     * These static bridges let ActivationTokenCallback, in the same package, reach private
     * members; it uses getViewModel, getSignUpState and showCodeStatus.
     */
    public static final SignUpCoordinator access$getViewModel(SignUpEmailVerificationController controller) {
        return controller.getViewModel();
    }

    public static final LoginCoordinator access$getRouter(SignUpEmailVerificationController controller) {
        return controller.getLoginCoordinator();
    }

    public static final OnboardingViewModel access$getSignUpState(SignUpEmailVerificationController controller) {
        return controller.getSignUpViewModel();
    }

    public static final TextView access$showCodeStatus(SignUpEmailVerificationController controller, boolean expired) {
        return controller.showCodeStatus(expired);
    }

    public static final void access$submitVerificationCode(SignUpEmailVerificationController controller, String code) {
        controller.submitVerificationCode(code);
    }

    private final ThreadsAPI getApiService() {
        return (ThreadsAPI) apiService.getValue();
    }

    private final SignUpCoordinator getViewModel() {
        return (SignUpCoordinator) viewModel.getValue();
    }

    /**
     * Resends the verification email with the current email, the code and the invitation link's
     * uid and hash, which are sent as null when no link is stored. Only a Success result is acted
     * on, by showing a short toast when the view still exists. Other results are not handled here.
     */
    private final void resendVerificationCode() {
        ThreadsAPI api = getApiService();
        String email = getSignUpViewModel().getCurrentEmail();
        String code = getSignUpViewModel().getCode();
        OnboardingViewModel.InvitationLink invitationLink = getSignUpViewModel().getInvitationLink();
        String hash = invitationLink == null ? null : invitationLink.getHash();
        OnboardingViewModel.InvitationLink invitationLink1 = getSignUpViewModel().getInvitationLink();
        api.sendEmailVerificationCode(email, code, invitationLink1 != null ? invitationLink1.getUid() : null, hash)
                .enqueue(new BaseResponseCallback<EmailVerificationResponse>() {
                    @Override
                    public void onResult(Result<EmailVerificationResponse> result) {
                        if (result instanceof Result.Success) {
                            View view = SignUpEmailVerificationController.this.getView();
                            if (view != null) {
                                Toast.makeText(view.getContext(), R.string.email_sent_success, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                });
    }

    /**
     * With expired true it shows the expiration text in near-black, and with false the
     * incorrect-code text in the alchemy colour. It returns the updated TextView, or null when the
     * view is detached or the status view is missing.
     */
    private final TextView showCodeStatus(boolean expired) {
        View view = getView();
        TextView statusView = null;
        if (view != null) {
            TextView textView = (TextView) view.findViewById(ResourceIds.threads_signupemail_codeStatusTextView);
            if (textView != null) {
                textView.setText(textView.getContext()
                        .getString(expired ? R.string.description_email_code_expiration
                        : R.string.description_email_code_incorrect));
                textView.setTextColor(ContextCompat.getColor(textView.getContext(),
                        expired ? R.color.iris_near_black : R.color.iris_alchemy));
                statusView = textView;
            }
        }
        return statusView;
    }

    /**
     * Without an attached view or a code field it returns before sending anything.
     */
    private final void submitVerificationCode(String code) {
        View view = getView();
        EditText editText;
        if (view == null) {
            editText = null;
        } else {
            editText = (EditText) view.findViewById(ResourceIds.threads_code_editText);
        }
        if (editText == null) {
            return;
        }
        // Locked until the activation token request completes
        editText.setEnabled(false);
        editText.clearFocus();
        String uuid = getSignUpViewModel().getUuid();
        // Without a stored uuid no request is sent and the field is unlocked at once, so the user
        // can keep editing.
        if (uuid != null) {
            // ActivationTokenCallback re-enables the field when the reply arrives.
            getApiService().getActivationToken(getSignUpViewModel().getCurrentEmail(), uuid, code)
                    .enqueue(new ActivationTokenCallback(editText, this));
        } else {
            editText.setEnabled(true);
        }
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP_EMAIL_VERIFICATION_CODE;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View view = inflater.inflate(R.layout.controller_signup_emailverification, container, false);
        ((EditText) view.findViewById(ResourceIds.threads_code_editText)).addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit puts the expiration message back, which replaces an incorrect-code
                // message left by an earlier attempt.
                showCodeStatus(true);
                // Codes are six characters long; submit as soon as one is complete
                if (String.valueOf(editable).length() == 6) {
                    // Example: pasting "123456" submits once, and a seventh typed character gives
                    // length 7, so nothing is sent.
                    submitVerificationCode(String.valueOf(editable));
                }
            }
        });
        ((Button) view.findViewById(ResourceIds.threads_signupemail_backButton))
                .setOnClickListener(view1 -> getViewModel().advance());
        ((TextView) view.findViewById(ResourceIds.threads_signupemail_editAddressTextView))
                .setText(getSignUpViewModel().getCurrentEmail());
        ((Button) view.findViewById(ResourceIds.threads_signupemail_resend_button))
                .setOnClickListener(view1 -> resendVerificationCode());
        return view;
    }

    @Override
    public Map<String, String> getScreenParams() {
        // Tags the analytics for this screen with the sign-up flow's source name under the key
        // sign_up_source.
        return MapsKt.mapOf(TuplesKt.to("sign_up_source", getSignUpViewModel().getSignUpFlow().getSourceName()));
    }
}
