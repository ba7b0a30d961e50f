/*
 * Lets the user choose between a space and an organization during sign-up, routing each choice
 * through the sign-up coordinator. Picking the organization card marks the organization as
 * selected on the sign-up view model before advancing. The space button advances without touching
 * that flag. The skip button instead asks the coordinator to go back and shows an error toast when
 * it reports it could not.
 */
package app.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zentelor.android.R;
import com.zentelor.android.ui.widget.CardLayout;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import java.util.Map;

import app.login.RegistrationBaseController;

import app.resources.ResourceIds;

import app.analytics.ScreenType;
import kotlin.jvm.functions.Function0;

public final class SpaceOrgPickerController extends RegistrationBaseController {
    /**
     * Lazily resolved, so the coordinator lookup happens on the first tap.
     */
    private final Lazy viewModel = LazyKt.lazy(new Function0<SignUpCoordinator>() {
        @Override
        public final SignUpCoordinator invoke() {
            return getLoginCoordinator().getSignUpCoordinator();
        }
    });

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP_SPACE_OR_ORG;
    }

    @Override
    public Map<String, String> getScreenParams() {
        return MapsKt.mapOf(TuplesKt.to("sign_up_source", getSignUpViewModel().getSignUpFlow().getSourceName()));
    }

    public SpaceOrgPickerController(Bundle bundle) {
        super(bundle);
    }

    private final SignUpCoordinator getViewModel() {
        return (SignUpCoordinator) viewModel.getValue();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View view = inflater.inflate(R.layout.controller_signup_spaceorgpicker, container, false);
        ((Button) view.findViewById(ResourceIds.spaceButton)).setOnClickListener(v -> onOrgPickClicked(this, v));
        ((CardLayout) view.findViewById(ResourceIds.organizationCard)).setOnClickListener(v -> onCardClicked(this, v));
        ((Button) view.findViewById(ResourceIds.skipButton)).setOnClickListener(v -> onNextClicked(this, v));
        return view;
    }

    private static final void onOrgPickClicked(SpaceOrgPickerController controller, View view) {
        // The organization flag is left as it is, so any earlier value carries forward.
        controller.getViewModel().advance();
    }

    private static final void onCardClicked(SpaceOrgPickerController controller, View view) {
        // Set before advance so the next step sees the organization choice.
        controller.getSignUpViewModel().setOrganizationSelected(true);
        controller.getViewModel().advance();
    }

    private static final void onNextClicked(SpaceOrgPickerController controller, View view) {
        // A false return means the coordinator did not handle going back; the user then gets a
        // short unknown-error toast and stays on this screen.
        if (!controller.getViewModel().onBackPressed()) {
            Toast.makeText(view.getContext(), R.string.unknown_error, 0).show();
        }
    }
}
