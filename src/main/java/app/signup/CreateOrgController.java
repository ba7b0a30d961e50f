/*
 * Runs the sign-up step that asks for an organization name. Skip advances the sign-up coordinator
 * without saving anything. Create requires a non-empty name, stores it on the shared sign-up view
 * model and then advances. The coordinator is looked up lazily from the login coordinator.
 */
package app.signup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.analytics.ScreenType;
import app.login.RegistrationBaseController;
import app.resources.ResourceIds;

import com.google.android.material.textfield.TextInputEditText;
import com.zentelor.android.R;

import kotlin.Lazy;
import kotlin.TuplesKt;

import java.util.Map;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

public final class CreateOrgController extends RegistrationBaseController {
    /**
     * Resolved on first use rather than at construction.
     */
    private final Lazy router = LazyKt.lazy(new Function0<SignUpCoordinator>() {
        @Override
        public final SignUpCoordinator invoke() {
            return CreateOrgController.this.getLoginCoordinator().getSignUpCoordinator();
        }
    });

    public CreateOrgController(Bundle bundle) {
        super(bundle);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP_CREATE_ORG;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View view = inflater.inflate(R.layout.controller_signup_createorg, container, false);

        Button skipBtn = view.findViewById(ResourceIds.skip_button);
        skipBtn.setOnClickListener((v) -> onSkipClicked(this, v));

        Button createBtn = view.findViewById(ResourceIds.create_button);
        createBtn.setOnClickListener((v) -> onCreateClicked(this, v));

        return view;
    }

    private SignUpCoordinator getSignUpCoordinator() {
        return (SignUpCoordinator) router.getValue();
    }

    private static final void onSkipClicked(CreateOrgController controller, View view) {
        // Skipping leaves the view model untouched, so later steps see whatever value was already
        // stored there.
        controller.getSignUpCoordinator().advance();
    }

    private static final void onCreateClicked(CreateOrgController controller, View view) {
        controller.submitOrgName();
    }

    /**
     * Returns the name field when it exists, or null without a view or field; the click handler
     * does not use the return value.
     */
    private final TextInputEditText submitOrgName() {
        View view = getView();
        if (view != null) {
            TextInputEditText orgName = view.findViewById(ResourceIds.org_name);
            if (orgName != null) {
                // Only an empty string is rejected; text made only of spaces is not trimmed, so it
                // passes.
                if (TextUtils.isEmpty(String.valueOf(orgName.getText()))) {
                    orgName.setError(orgName.getContext().getString(R.string.error_field_required));
                    orgName.requestFocus();
                } else {
                    // The name is stored through setRegion before the coordinator advances, so the
                    // next step can read it.
                    getSignUpViewModel().setRegion(String.valueOf(orgName.getText()));
                    getSignUpCoordinator().advance();
                }
                return orgName;
            }
        }
        return null;
    }

    @Override
    public Map<String, String> getScreenParams() {
        return MapsKt.mapOf(TuplesKt.to("sign_up_source", getSignUpViewModel().getSignUpFlow().getSourceName()));
    }
}
