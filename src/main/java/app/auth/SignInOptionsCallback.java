/*
 * Handles the sign-in options response for one submitted email. It first stops the email button's
 * spinner, then picks the next step. A success flagged as requiring a magic link pushes
 * MagicLinkController with the email under "email". Any other success moves the controller to the
 * password step with the first identity provider, if any. Every non-success result shows the
 * controller's generic error toast.
 */
package app.auth;

import android.os.Bundle;
import android.view.View;

import com.zentelor.android.data.models.IdentityProvider;
import com.zentelor.android.data.models.SignInOptionsResponse;
import com.zentelor.android.ui.widget.LoadingButton;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.resources.ResourceIds;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SignInOptionsCallback extends BaseResponseCallback<SignInOptionsResponse> {
    /**
     * This is the view captured when the request was sent, and it is used directly even if the
     * controller's view has changed since.
     */
    final View view;
    final SignInController controller;
    final String email;

    SignInOptionsCallback(View view, SignInController controller, String email) {
        super();
        this.view = view;
        this.controller = controller;
        this.email = email;
    }

    @Override
    public void onResult(Result<SignInOptionsResponse> result) {
        ((LoadingButton) view.findViewById(ResourceIds.loadingSignInButtonEmail)).stopLoading();
        if (result instanceof Result.Success) {
            Result.Success<SignInOptionsResponse> success = (Result.Success<SignInOptionsResponse>) result;
            SignInOptionsResponse response = success.getValue();
            // Boolean.TRUE.equals treats a null flag the same as false, so a missing value leads
            // to the password step.
            if (response != null && Boolean.TRUE.equals(response.getRequiresMagicLink())) {
                Bundle args = new Bundle();
                args.putString("email", email);
                controller.coordinator().pushController(new MagicLinkController(args));
            } else {
                SignInOptionsResponse options = success.getValue();
                IdentityProvider provider = null;
                if (options != null) {
                    List<IdentityProvider> identityProviders = options.getIdentityProviders();
                    if (identityProviders != null) {
                        // Only the first provider is offered: a list of two yields the first, and
                        // an empty or null list yields null, which shows the plain password form.
                        provider = CollectionsKt.firstOrNull(identityProviders);
                    }
                }
                controller.setSignInMode(true, email, provider);
            }
        } else {
            controller.showUnknownError();
        }
    }
}
