/*
 * Drives the sign-up step where the user names a new project. The continue button stays enabled
 * only while the name field has text. Submitting either flags the empty field or hands the name to
 * the sign-up view model. Text changes and view creation both go through updateSubmitState, and
 * the next button goes through validateAndSubmit. Both read the field from the current view and do
 * nothing once the view is gone.
 */
package app.signup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textfield.TextInputEditText;
import com.zentelor.android.R;
import com.zentelor.android.ui.widget.LoadingButton;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import java.util.Map;

import app.login.RegistrationBaseController;

import app.resources.ResourceIds;

import app.analytics.ScreenType;

import app.text.SimpleTextWatcher;

public final class CreateProjectController extends RegistrationBaseController {
    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP_CREATE_PROJECT;
    }

    @Override
    public Map<String, String> getScreenParams() {
        // Tags the analytics screen with the sign-up flow's source name under the single key
        // sign_up_source.
        return MapsKt.mapOf(TuplesKt.to("sign_up_source", getSignUpViewModel().getSignUpFlow().getSourceName()));
    }

    public CreateProjectController(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View view = inflater.inflate(R.layout.controller_signup_createspace, container, false);
        ((LoadingButton) view.findViewById(ResourceIds.nextButton)).setOnClickListener(v -> onSubmitClicked(this, v));
        ((TextInputEditText) view.findViewById(ResourceIds.projectNameInput)).addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
            }
        });
        return view;
    }

    private static final void onSubmitClicked(CreateProjectController controller, View view) {
        controller.validateAndSubmit();
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // Sets the initial button state, since the text watcher only fires on later edits; a
        // restored non-empty name enables the button here.
        updateSubmitState();
    }

    private final View updateSubmitState() {
        View view = getView();
        if (view == null) {
            return null;
        }
        // Empty or null text disables the continue button, so "" keeps it off and "A" turns it on.
        setContinueButtonEnabled(!TextUtils.isEmpty(((TextInputEditText) view.findViewById(ResourceIds.projectNameInput)).getText()));
        return view;
    }

    private final View validateAndSubmit() {
        View view = getView();
        if (view == null) {
            return null;
        }
        // Checked again at submission because this is the point where the field error is shown and
        // focus moves back to the field.
        if (TextUtils.isEmpty(((TextInputEditText) view.findViewById(ResourceIds.projectNameInput)).getText())) {
            Context context = view.getContext();
            ((TextInputEditText) view.findViewById(ResourceIds.projectNameInput)).setError(context != null ? context.getString(R.string.error_field_required) : null);
            ((TextInputEditText) view.findViewById(ResourceIds.projectNameInput)).requestFocus();
        } else {
            // Loading is set before createGroup, and nothing in this class clears it, so clearing
            // it is left to whatever reacts to the group result.
            setLoading(true);
            getSignUpViewModel().createGroup(String.valueOf(((TextInputEditText) view.findViewById(ResourceIds.projectNameInput)).getText()));
        }
        return view;
    }
}
