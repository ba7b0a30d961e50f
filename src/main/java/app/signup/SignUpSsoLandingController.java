/*
 * Builds the SSO landing screen of sign-up from the sign-up view model. It shows the current email
 * and puts the first name into the title and the SSO button when one is set. It shows the selected
 * org's logo or hides the logo view, and reveals the skip and switch-org buttons unless some org
 * is disabled. Pressing the SSO button advances the sign-up coordinator, which is looked up lazily
 * through the login coordinator.
 */
package app.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zentelor.android.R;
import com.zentelor.android.data.models.Org;

import de.hdodenhof.circleimageview.CircleImageView;

import app.analytics.ScreenType;
import app.login.LoginCoordinator;
import app.login.RegistrationBaseController;
import app.resources.ResourceIds;
import app.viewutil.ImageViewExtensionsKt;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SignUpSsoLandingController extends RegistrationBaseController {
    private final Lazy viewModel;

    public SignUpSsoLandingController(Bundle bundle) {
        super(bundle);
        viewModel = LazyKt.lazy(() -> getLoginCoordinator().getSignUpCoordinator());
    }

    /**
     * This static bridge exposes the login coordinator to other classes in the package.
     */
    public static final LoginCoordinator access$getRouter(SignUpSsoLandingController controller) {
        return controller.getLoginCoordinator();
    }

    private final SignUpCoordinator getViewModel() {
        return (SignUpCoordinator) viewModel.getValue();
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP_SSO_LANDING;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View view = inflater.inflate(R.layout.controller_signup_sso_landing, container, false);
        ((TextView) view.findViewById(ResourceIds.threads_signupemail_editAddressTextView))
                .setText(getSignUpViewModel().getCurrentEmail());
        // An empty first name leaves the title and button text that the layout defines.
        if (getSignUpViewModel().getFirstName().length() > 0) {
            ((TextView) view.findViewById(ResourceIds.title_account_threads_textView))
                    .setText(view.getContext()
                    .getString(R.string.title_create_an_account_on_threads_name, getSignUpViewModel().getFirstName()));
            ((Button) view.findViewById(ResourceIds.threads_onboarding_sso_button))
                    .setText(view.getContext().getString(R.string.action_continue_as, getSignUpViewModel().getFirstName()));
        }
        Org org = getSignUpViewModel().getSelectedOrg();
        String imageUrl = org == null ? null : org.getLogoURL();
        // The logo view is hidden both when no org is selected and when the selected org has no
        // logo URL.
        if (getSignUpViewModel().getSelectedOrg() != null && imageUrl != null) {
            CircleImageView logoView = (CircleImageView) view.findViewById(ResourceIds.org_logo_image_view);
            ImageViewExtensionsKt.loadImage$default(logoView, imageUrl, null, null, 6, null);
        } else {
            ((CircleImageView) view.findViewById(ResourceIds.org_logo_image_view)).setVisibility(View.GONE);
        }
        ((Button) view.findViewById(ResourceIds.threads_onboarding_sso_button))
                .setOnClickListener(view1 -> getViewModel().advance());
        // The skip and switch-org buttons are only ever made visible here, so when an org is
        // disabled they keep the visibility set in the layout.
        if (!getSignUpViewModel().isAnyOrgDisabled()) {
            ((TextView) view.findViewById(ResourceIds.threads_onboarding_skip_button)).setVisibility(View.VISIBLE);
            ((Button) view.findViewById(ResourceIds.threads_onboarding_switch_org_button)).setVisibility(View.VISIBLE);
        }
        return view;
    }
}
