/*
 * Bottom sheet that asks the user to confirm adding an email to their account and then opens an
 * invitation. createContent fills the sheet with the email and a confirm button. A click sends the
 * activation token to the API, and a successful reply marks the modal activated and hides it.
 * Whenever the sheet is hidden, onHidden opens the invitation and hands over the token unless
 * activation succeeded.
 */
package app.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.api.Result;
import app.api.StandardResponseCallback;
import app.api.ThreadsAPI;

import app.navigation.AppNavigator;

import app.resources.ResourceIds;

import bottomsheet.StyledBottomSheet;

import com.zentelor.android.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class AddEmailModal extends StyledBottomSheet implements KoinComponent {
    /**
     * Used for the title string and the error toast.
     */
    private final Context context2;
    private final String emailToAdd;
    private final AppNavigator navigationCoordinator;
    private String activationToken;
    private final String invitationID;
    /**
     * Set only by a successful activation response; it decides which token onHidden forwards.
     */
    private boolean activated;
    /**
     * ThreadsAPI resolved from the Koin root scope on the first getApi call.
     */
    private final Lazy apiLazy;

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    /**
     * Creates a new modal to verify adding a new email for an account
     *
     * @param context               The current context
     * @param emailToAdd            The email to add to the account
     * @param activationToken       The token to verify adding an email
     * @param invitationID          The ID of the invitation to open when the modal is hidden
     * @param navigationCoordinator The navigation coordinator.
     */
    public AddEmailModal(Context context, String emailToAdd, String activationToken, String invitationID, AppNavigator navigationCoordinator) {
        super(context);
        this.context2 = context;
        this.emailToAdd = emailToAdd;
        this.activationToken = activationToken;
        this.invitationID = invitationID;
        this.navigationCoordinator = navigationCoordinator;
        this.apiLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ApiInitializer(this, null, null));
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container) {
        TextView emailInput;
        // The email field is filled from this layout; the title and button go through the base
        // sheet's setMessage and setButton.
        View contentView = inflater.inflate(R.layout.layout_add_email_modal, container, false);
        emailInput = contentView.findViewById(ResourceIds.addEmailAddress);
        emailInput.setText(this.emailToAdd);
        this.hideIconAndCenterText();
        String string = this.context2.getString(R.string.add_email_modal_title);
        this.setMessage(string);
        // The button label is read from the container's context, while the title uses the
        // constructor's context.
        String string2 = container.getContext().getString(R.string.action_add_email);
        AddEmailModal this_ = this;
        this.setButton(string2, view -> onConfirmClick(this_, view));
        return contentView;
    }

    /**
     * When the confirmation is clicked, start the process of adding a email
     */
    private static final void onConfirmClick(AddEmailModal this_, View it) {
        this_.requestActivation();
    }

    @Override
    public void onExpanded() {
    }

    @Override
    public void onHidden() {
        // Without a successful activation the token is passed on for the invitation flow to use;
        // after success null is passed instead.
        if (this.activated) {
            this.navigationCoordinator.openInvitationById(this.invitationID, null);
        } else {
            this.navigationCoordinator.openInvitationById(this.invitationID, this.activationToken);
        }
    }

    /**
     * Starts the process of activating the email that was added to the
     * account
     */
    private final void requestActivation() {
        // Sends the token given to the constructor; the callback hands the reply to
        // handleActivationResponse.
        this.getApi().addVerifiedEmailWithToken(this.activationToken).enqueue(new StandardResponseCallback() {
            @Override
            public void onResult(Result<Unit> result) {
                onActivationResult(AddEmailModal.this, result);
            }
        });
    }

    private final ThreadsAPI getApi() {
        return (ThreadsAPI)this.apiLazy.getValue();
    }

    private static final void onActivationResult(AddEmailModal this_, Result<Unit> result) {
        this_.handleActivationResponse(result);
    }

    /**
     * Handles the response from the activation request.
     */
    private final void handleActivationResponse(Result<Unit> result) {
        // Only Result.Success counts. Every other result shows a generic error toast and leaves
        // the sheet open so the user can confirm again.
        if (result instanceof Result.Success) {
            // The flag is set before hide() so it is already true when onHidden runs.
            this.activated = true;
            this.hide();
        } else {
            Toast.makeText(this.context2, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Koin lookup used by apiLazy: fetches ThreadsAPI from the root scope with the given qualifier
     * and parameters, both null here.
     */
    public static final class ApiInitializer extends Lambda<ThreadsAPI> implements Function0<ThreadsAPI> {
        final KoinComponent $this_inject;
        final Function0 $parameters;
        final Qualifier $qualifier;

        public ApiInitializer(KoinComponent $receiver, Qualifier $qualifier, Function0 $parameters) {
            super(0);
            this.$this_inject = $receiver;
            this.$qualifier = $qualifier;
            this.$parameters = $parameters;
        }

        @Override
        public final ThreadsAPI invoke() {
            Koin koin = this.$this_inject.getKoin();
            return (ThreadsAPI)koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), this.$qualifier, this.$parameters);
        }
    }
}
