/*
 * Handles the reply to the activation token request that
 * SignUpEmailVerificationController.submitVerificationCode sends. On success it stores the token
 * and advances the sign-up coordinator. On failure it refocuses the code field and shows the
 * incorrect-code status.
 */
package app.signup;

import android.widget.EditText;

import com.zentelor.android.data.models.ActivationTokenResponse;

import app.api.BaseResponseCallback;
import app.api.Result;

public final class ActivationTokenCallback extends BaseResponseCallback<ActivationTokenResponse> {
    final EditText editText;
    final SignUpEmailVerificationController controller;

    ActivationTokenCallback(EditText editText, SignUpEmailVerificationController controller) {
        super();
        this.editText = editText;
        this.controller = controller;
    }

    @Override
    public void onResult(Result<ActivationTokenResponse> result) {
        // The field is re-enabled first on every outcome, which undoes the lock set before the
        // request.
        editText.setEnabled(true);
        if (result instanceof Result.Success) {
            Result.Success<ActivationTokenResponse> success = (Result.Success<ActivationTokenResponse>) result;
            ActivationTokenResponse response = success.getValue();
            // A Success whose body or token is null goes to the failure path below, as does any
            // result that is not a Success.
            if ((response == null ? null : response.getActivationToken()) != null) {
                SignUpEmailVerificationController.access$getSignUpState(controller)
                        .setToken(success.getValue().getActivationToken());
                SignUpEmailVerificationController.access$getViewModel(controller).advance();
                return;
            }
        }
        editText.requestFocus();
        SignUpEmailVerificationController.access$showCodeStatus(controller, false);
    }
}
