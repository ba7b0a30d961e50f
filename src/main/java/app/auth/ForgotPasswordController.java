/*
 * Runs the forgot-password screen by reusing the magic-link layout with its title and description
 * replaced. Tapping send runs sendResetLink, which checks the email field and, if valid, asks the
 * lazily resolved ThreadsAPI to send a reset email. On success the same view turns into a sent
 * state: the button becomes a resend action, the description names the address, and the email
 * field is hidden. Errors and failures only show a toast.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.zentelor.android.R;

import app.api.Result;
import app.api.StandardResponseCallback;
import app.api.ThreadsAPI;
import app.login.RegistrationBaseController;
import app.resources.ResourceIds;
import app.analytics.ScreenType;
import app.viewutil.EmailValidationKt;
import ui.base.ControllerNavigator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class ForgotPasswordController extends RegistrationBaseController {

    /**
     * Resolved from Koin through AuthServiceInitializer on first use, so no lookup happens until a
     * link is sent.
     */
    private final Lazy authService =
            LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new AuthServiceInitializer(this, null, null));

    public ForgotPasswordController(Bundle bundle) {
        super(bundle);
        Intrinsics.checkNotNullParameter(bundle, "bundle");
    }

    private ThreadsAPI getAuthService() {
        return (ThreadsAPI) this.authService.getValue();
    }

    /**
     * Returns the root view, or null when there is no view, in which case nothing is sent. An
     * invalid email puts an error on the field and returns before any request; the error text is
     * null when no context is available.
     */
    private final View sendResetLink() {
        View root = this.getView();
        if (root != null) {
            TextInputEditText emailInput = (TextInputEditText) root.findViewById(ResourceIds.email);
            Intrinsics.checkNotNullExpressionValue(emailInput, "email");
            if (!EmailValidationKt.isTextValidEmail(emailInput)) {
                EditText errorTarget = (EditText) ((TextInputEditText) root.findViewById(ResourceIds.email));
                View currentView = this.getView();
                String errorMessage = null;
                if (currentView != null) {
                    Context viewContext = currentView.getContext();
                    if (viewContext != null) {
                        errorMessage = viewContext.getString(R.string.error_invalid_email);
                    }
                }

                errorTarget.setError((CharSequence) errorMessage);
                return root;
            }

            this.setLoading(true);
            // Read after validation and kept final so the callback can put the same address into
            // the sent description.
            final String email = String.valueOf(((TextInputEditText) root.findViewById(ResourceIds.email)).getText());
            // The callback writes to this captured root rather than calling getView again, so it
            // updates the view the request was started from.
            final View view = root;

            this.getAuthService().sendPasswordResetEmail(email).enqueue(new StandardResponseCallback() {
                @Override
                public void onResult(Result<Unit> result) {
                    Intrinsics.checkNotNullParameter(result, "result");
                    ForgotPasswordController.this.setLoading(false);
                    // Error and Failure are reported the same way; any other result that is not a
                    // Success only clears loading.
                    if (!(result instanceof Result.Error) && !(result instanceof Result.Failure)) {
                        if (result instanceof Result.Success) {
                            // The button still calls sendResetLink after success, so a resend goes
                            // to the address left in the hidden field.
                            Button sendButton = view.findViewById(ResourceIds.sendButton);
                            Context context = view.getContext();
                            sendButton.setText(context.getString(R.string.action_resend_link));
                            TextView description = view.findViewById(ResourceIds.description);
                            context = view.getContext();
                            String text = context.getString(R.string.description_email_sent, email);
                            description.setText(text);
                            TextInputEditText sentEmailInput = view.findViewById(ResourceIds.email);
                            sentEmailInput.setVisibility(View.GONE);
                        }
                    } else {
                        // Unlike the success branch, this re-reads the current view, so no toast
                        // is shown once the controller has no view.
                        View currentView = ForgotPasswordController.this.getView();
                        if (currentView != null) {
                            Toast.makeText(currentView.getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        return root;
    }

    /**
     * Back button handler; navigates back from this controller.
     */
    private static final void onBackClick(ForgotPasswordController controller, View clickedView) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        ControllerNavigator.navigateBack(controller);
    }

    /**
     * Send button handler; the view returned by sendResetLink is ignored.
     */
    private static final void onSendClick(ForgotPasswordController controller, View clickedView) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        controller.sendResetLink();
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_IN_FORGOT_PASSWORD;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(container, "container");
        // The magic-link layout is reused, so the title and description are overwritten with
        // forgot-password text and both buttons are wired here.
        View view = inflater.inflate(R.layout.controller_magic_link, container, false);
        ((TextView) view.findViewById(ResourceIds.title)).setText(view.getResources().getString(R.string.title_forgot_password));
        ((Button) view.findViewById(ResourceIds.backButton)).setOnClickListener(clickedView -> onBackClick(this, clickedView));
        ((TextView) view.findViewById(ResourceIds.description)).setText(view.getResources().getString(R.string.description_forgot_password));
        ((Button) view.findViewById(ResourceIds.sendButton)).setOnClickListener(clickedView -> onSendClick(this, clickedView));
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return view;
    }

    // Resolves the ThreadsAPI instance from Koin when the lazy value is first read
    public static final class AuthServiceInitializer extends Lambda implements Function0 {
        /**
         * Component whose Koin container supplies the service; here the owning controller.
         */
        final KoinComponent $this_inject;
        final Qualifier $qualifier;
        final Function0 $parameters;

        @Override
        public final Object invoke() {
            Koin koin = this.$this_inject.getKoin();
            Qualifier qualifier = this.$qualifier;
            Function0 parameters = this.$parameters;
            // Root-scope lookup of ThreadsAPI with the null qualifier and null parameters the
            // controller passes.
            return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), qualifier, parameters);
        }

        public AuthServiceInitializer(KoinComponent component, Qualifier qualifier, Function0 parameters) {
            super(0);
            this.$this_inject = component;
            this.$qualifier = qualifier;
            this.$parameters = parameters;
        }
    }
}
