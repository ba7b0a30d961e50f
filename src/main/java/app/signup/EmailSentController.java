/*
 * Shows the sign-up screen that tells the user an email has been sent. It inflates its layout,
 * fills the description with the email currently held by the sign-up view model, and wires the
 * return button to navigate back from this controller.
 */
package app.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zentelor.android.R;

import app.analytics.ScreenType;
import app.login.RegistrationBaseController;
import app.resources.ResourceIds;
import ui.base.ControllerNavigator;

public final class EmailSentController extends RegistrationBaseController {

    public EmailSentController(@NonNull Bundle bundle) {
        super(bundle);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP_EMAIL_SENT;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflated with attachToRoot false so the controller framework, not the inflater, adds the
        // view to the container.
        View view = inflater.inflate(R.layout.controller_signup_email_sent,
                container, false);
        ((Button) view.findViewById(ResourceIds.returnButton))
                .setOnClickListener(v -> ControllerNavigator.navigateBack(this));
        ((TextView) view.findViewById(ResourceIds.description))
                .setText(view.getContext().getString(R.string.description_sign_up_waitlist,
                        getSignUpViewModel().getCurrentEmail()));
        return view;
    }

}
