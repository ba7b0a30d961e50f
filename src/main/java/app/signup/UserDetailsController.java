/*
 * Runs the sign-up step that collects a first name and a last name plus a job title field that is
 * not validated. Watchers on both name fields re-evaluate the continue button on every edit and
 * enable it when both are non-empty. Continue checks the first name, then the last name, and flags
 * the first empty one with a required-field error and focus. When both are filled, the names and
 * the job-title text go to the sign-up view model and the sign-up coordinator advances.
 */
package app.signup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.analytics.ScreenType;
import app.login.RegistrationBaseController;
import app.resources.ResourceIds;
import app.text.SimpleTextWatcher;

import com.google.android.material.textfield.TextInputEditText;
import com.zentelor.android.R;
import com.zentelor.android.ui.widget.LoadingButton;

import kotlin.Lazy;
import kotlin.TuplesKt;

import java.util.Map;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

public final class UserDetailsController extends RegistrationBaseController {
    /**
     * Looked up from the login coordinator on first use, not at construction.
     */
    private final Lazy router = LazyKt.lazy(new Function0<SignUpCoordinator>() {
        @Override
        public final SignUpCoordinator invoke() {
            return UserDetailsController.this.getLoginCoordinator().getSignUpCoordinator();
        }
    });

    public UserDetailsController(Bundle bundle) {
        super(bundle);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP_USER_DETAILS;
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        // Sets the initial button state, since the watchers only react to later edits.
        updateContinueState();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View view = inflater.inflate(R.layout.controller_signup_nameinfo, container, false);
        final UserDetailsController userDetailsController = this;

        LoadingButton continueBtn = view.findViewById(ResourceIds.continue_button);
        continueBtn.setOnClickListener((v) -> onContinueClicked(userDetailsController, v));

        TextInputEditText firstNameText = view.findViewById(ResourceIds.first_name);
        firstNameText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateContinueState();
            }
        });

        TextInputEditText lastNameText = view.findViewById(ResourceIds.last_name);
        lastNameText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateContinueState();
            }
        });
        return view;
    }

    private SignUpCoordinator getSignUpCoordinator() {
        return (SignUpCoordinator) router.getValue();
    }

    private static final void onContinueClicked(UserDetailsController controller, View view) {
        controller.submitUserDetails();
    }

    /**
     * Returns the view whatever the outcome, or null without one; the click handler ignores it.
     * Only the first empty field gets an error per click: with both empty, the last name is not
     * flagged until the first name is filled.
     */
    private View submitUserDetails() {
        View view = getView();
        if (view != null) {
            TextInputEditText firstName = view.findViewById(ResourceIds.first_name);
            TextInputEditText lastName = view.findViewById(ResourceIds.last_name);
            // Emptiness is checked without trimming, so a name made only of spaces passes.
            if (TextUtils.isEmpty(firstName.getText())) {
                firstName.requestFocus();
                String errorText = null;
                View root = getView();
                if (root != null) {
                    Context context = root.getContext();
                    if (context != null) {
                        errorText = context.getString(R.string.error_field_required);
                    }
                }
                firstName.setError(errorText);
            } else if (TextUtils.isEmpty(lastName.getText())) {
                lastName.requestFocus();
                String errorText = null;
                View root = getView();
                if (root != null) {
                    Context context = root.getContext();
                    if (context != null) {
                        errorText = context.getString(R.string.error_field_required);
                    }
                }
                lastName.setError(errorText);
            } else {
                getSignUpViewModel().setFirstName(String.valueOf(firstName.getText()));
                getSignUpViewModel().setLastName(String.valueOf(lastName.getText()));
                // The text of the job_title field is stored as the organization name with no
                // emptiness check, so an empty title is saved as an empty string.
                getSignUpViewModel().setOrganizationName(String.valueOf(((TextInputEditText) view.findViewById(ResourceIds.job_title)).getText()));

                // Advances only after all three values are on the view model.
                getSignUpCoordinator().advance();
            }
        }
        return view;
    }

    /**
     * Returns the view, or null before one exists, in which case the button is left unchanged.
     */
    private View updateContinueState() {
        View view = getView();
        if (view != null) {
            // For example, a first name of "Ana" with an empty last name disables the button;
            // filling in the last name enables it.
            setContinueButtonEnabled(!TextUtils.isEmpty(((TextInputEditText) view.findViewById(ResourceIds.first_name)).getText())
                    && !TextUtils.isEmpty(((TextInputEditText) view.findViewById(ResourceIds.last_name)).getText()));
            return view;
        }
        return null;
    }

    @Override
    public Map<String, String> getScreenParams() {
        return MapsKt.mapOf(TuplesKt.to("sign_up_source", getSignUpViewModel().getSignUpFlow().getSourceName()));
    }
}
