/*
 * Shows the photo-upload layout retitled for an organization logo and offers two ways forward
 * through the sign-up coordinator. The next button blanks the organization domain on the sign-up
 * view model before advancing, while the skip button advances with the view model unchanged.
 * Neither path picks or uploads an image.
 */
package app.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zentelor.android.R;
import com.zentelor.android.ui.widget.LoadingButton;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import java.util.Map;

import app.login.RegistrationBaseController;

import app.resources.ResourceIds;

import app.analytics.ScreenType;
import kotlin.jvm.functions.Function0;

public final class OrgLogoController extends RegistrationBaseController {
    /**
     * Resolved lazily on the first button press, reaching the coordinator through the login
     * coordinator.
     */
    private final Lazy viewModel = LazyKt.lazy(new Function0<SignUpCoordinator>() {
        @Override
        public final SignUpCoordinator invoke() {
            return getLoginCoordinator().getSignUpCoordinator();
        }
    });

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP_ORG_LOGO;
    }

    @Override
    public Map<String, String> getScreenParams() {
        return MapsKt.mapOf(TuplesKt.to("sign_up_source", getSignUpViewModel().getSignUpFlow().getSourceName()));
    }

    public OrgLogoController(Bundle bundle) {
        super(bundle);
    }

    private final SignUpCoordinator getViewModel() {
        return (SignUpCoordinator) viewModel.getValue();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        // Shares its layout with the profile picture step, so the title is overwritten here to
        // tell the two apart.
        View view = inflater.inflate(R.layout.controller_signup_uploadphoto, container, false);
        ((LoadingButton) view.findViewById(ResourceIds.nextButton)).setOnClickListener(v -> onLogoClicked(this, v));
        ((Button) view.findViewById(ResourceIds.skipButton)).setOnClickListener(v -> onSkipClicked(this, v));
        ((TextView) view.findViewById(ResourceIds.titleText)).setText(view.getContext().getString(R.string.title_organization_logo));
        return view;
    }

    private static final void onLogoClicked(OrgLogoController controller, View view) {
        controller.clearLogo();
    }

    private static final void onSkipClicked(OrgLogoController controller, View view) {
        controller.continueFlow();
    }

    private final void clearLogo() {
        // Set before advance so the following step reads the empty domain rather than any earlier
        // value.
        getSignUpViewModel().setOrganizationDomain("");
        getViewModel().advance();
    }

    private final void continueFlow() {
        getViewModel().advance();
    }
}
