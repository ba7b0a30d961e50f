/*
 * Drives the multi-screen sign-up flow as a state machine over SignUpStep: advance and handleBack
 * map the current step to the next or previous one, showStep pushes a fresh controller for it onto
 * the router, and the host delegate is told when the flow finishes, fails or enters a credential
 * step. Network-backed work is started through the activity-scoped OnboardingViewModel, and the
 * observers registered in the constructor react to its results by clearing the loading state,
 * moving to a step or calling the delegate. Screens call advance when done, and setLoading reaches
 * the top controller so it can show progress while a request runs.
 */
package app.signup;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.zentelor.android.R;
import com.zentelor.android.accounts.Account;
import com.zentelor.android.accounts.AuthorizationResponse;

import app.api.Result;
import app.login.RegistrationBaseController;
import app.login.RouterHost;
import app.navigation.RouterUtilsKt;

import java.util.Collection;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

public final class SignUpCoordinator extends RouterHost implements KoinComponent {

    /**
     * Callbacks to the host of the flow; the no-argument finish is finish with a null argument.
     */
    public interface Delegate {

        default void finish() {
            finish(null);
        }

        void finish(@Nullable String invitationEmail);

        void onAccountReady(@NonNull Account account);

        void showError(@StringRes int errorMessage);

        void setCredentialMode(boolean enabled);

    }

    /**
     * One value per screen; createController builds each screen's controller and isCredentialStep
     * marks the first three as credential steps.
     */
    private enum SignUpStep {

        EMAIL,

        SIGN_UP_EMAIL_SENT,

        PASSWORD,

        SSO_LANDING,

        NAME,

        PROFILE_PIC,

        JOIN_ORG,

        CREATE_ORG,

        INVITE_MEMBERS,

        ORG_LOGO,

        EMAIL_VERIFICATION,

        CHANGE_EMAIL,

        SPACE_OR_ORG_PROMPT,

        CREATE_PROJECT,

        INVITATIONS
    }

    @NonNull
    private final Delegate delegate;

    /**
     * The step whose controller was last pushed or returned to; it starts at EMAIL, which is also
     * the screen getRootController builds first.
     */
    @NonNull
    private SignUpStep step = SignUpStep.EMAIL;

    /**
     * Set once an account has been authorized; from then on onBackPressed finishes the flow
     * instead of leaving the back press to the caller.
     */
    private boolean accountAdded;

    private OnboardingViewModel viewModel;

    public SignUpCoordinator(
            @NonNull Activity activity,
            @NonNull ViewGroup container,
            int modeIndex,
            @Nullable Bundle savedInstanceState,
            @NonNull Delegate delegate
    ) {
        super(activity, container, modeIndex, savedInstanceState);
        this.delegate = delegate;

        // Scoped to the activity, so the same view model instance is returned for as long as the
        // activity lives.
        ViewModelProvider viewModelProvider =
                ViewModelProviders.of((AppCompatActivity) activity, null);
        viewModel = viewModelProvider.get(OnboardingViewModel.class);

        // Every observer first clears the loading state the matching request turned on. A failed
        // activation only reports an error and leaves the step unchanged.
        viewModel.getActivationLoaded().addObserver(this, active -> {
            setLoading(false);
            if (!active) {
                delegate.showError(R.string.unknown_error);
            }
        });
        // An SSO requirement moves straight to the SSO landing step, whatever step is current.
        viewModel.getSsoRequired().addObserver(this, next -> {
            setLoading(false);
            showStep(SignUpStep.SSO_LANDING);
        });
        // A success carrying an account response runs onAccountAuthorized, a request for a further
        // factor is treated as impossible during account creation and throws, an error result
        // shows the generic error, and a success with a null value only clears loading.
        viewModel.getAuthResults().observe((LifecycleOwner) activity, result -> {
            setLoading(false);
            if ((result instanceof Result.Success) && ((Result.Success) result).getValue() != null) {
                AuthorizationResponse authResponse = (AuthorizationResponse)
                        ((Result.Success) result).getValue();
                if (authResponse instanceof AuthorizationResponse.Account) {
                    onAccountAuthorized(((AuthorizationResponse.Account) authResponse).getAccount());
                } else if (authResponse instanceof AuthorizationResponse.AdditionalFactorRequired) {
                    throw new IllegalStateException("Illegal state: prompted for MFA when creating" +
                            " account");
                }
            } else if (result instanceof Result.Error) {
                delegate.showError(R.string.unknown_error);
            }
        });
        // Group creation ends the flow, passing the new group's id to the delegate.
        viewModel.getGroupCreated().addObserver(this, success -> {
            setLoading(false);
            if (success) {
                delegate.finish(viewModel.getGroupUid());
            } else {
                delegate.showError(R.string.unknown_error);
            }
        });
        viewModel.getInviteAccepted().addObserver(this, success -> {
            setLoading(false);
            if (success) {
                delegate.finish();
            } else {
                delegate.showError(R.string.unknown_error);
            }
        });
        // Without a loaded invitation, users with no joinable orgs are asked to choose a space or
        // org, and users with some are finished.
        viewModel.getInvitationLoaded().addObserver(this, success -> {
            setLoading(false);
            if (success) {
                showStep(SignUpStep.INVITATIONS);
            } else {
                Collection<?> joinableOrgs = viewModel.getJoinableOrgs();
                if (joinableOrgs == null || joinableOrgs.isEmpty()) {
                    showStep(SignUpStep.SPACE_OR_ORG_PROMPT);
                } else {
                    delegate.finish();
                }
            }
        });
        viewModel.getSignUpEmailSent().addObserver(this, saved -> {
            setLoading(false);
            if (saved) {
                showStep(SignUpStep.SIGN_UP_EMAIL_SENT);
            } else {
                delegate.showError(R.string.unknown_error);
            }
        });
        viewModel.getSignInOptionsLoaded().addObserver(this, success -> {
            setLoading(false);
            if (success) {
                showStep(SignUpStep.PASSWORD);
            } else {
                delegate.showError(R.string.unknown_error);
            }
        });
        // With a pending action, advance runs again and, from EMAIL, now finds that action and
        // moves to PASSWORD; with none, loading stays on while the sign-up email is requested, and
        // the getSignUpEmailSent observer clears it.
        viewModel.getAccountActionDone().addObserver(this, status -> {
            if (status) {
                if (viewModel.hasPendingAction()) {
                    setLoading(false);
                    advance();
                } else {
                    viewModel.requestSignUpEmail();
                }
            } else {
                setLoading(false);
                delegate.showError(R.string.unknown_error);
            }
        });
    }

    /**
     * Consumes the back press only after an account exists, finishing the flow; otherwise returns
     * false so the caller handles it.
     */
    public boolean onBackPressed() {
        if (accountAdded) {
            delegate.finish();
            return true;
        }
        return false;
    }

    @NonNull
    public Delegate getDelegate() {
        return delegate;
    }

    @Nullable
    private Controller createController(@NonNull SignUpStep step) {
        RegistrationBaseController controller = null;
        switch (step) {
            case EMAIL:
                controller = new EmailSignUpController(new Bundle());
                break;
            case SIGN_UP_EMAIL_SENT:
                controller = new EmailSentController(new Bundle());
                break;
            case PASSWORD:
                controller = new PasswordController(new Bundle());
                break;
            case SSO_LANDING:
                controller = new SignUpSsoLandingController(new Bundle());
                break;
            case NAME:
                controller = new UserDetailsController(new Bundle());
                break;
            case PROFILE_PIC:
                controller = new ProfilePictureController(new Bundle());
                break;
            case JOIN_ORG:
                controller = new JoinOrgController(new Bundle());
                break;
            case CREATE_ORG:
                controller = new CreateOrgController(new Bundle());
                break;
            case INVITE_MEMBERS:
                controller = new InviteOrgMembersController(new Bundle());
                break;
            case ORG_LOGO:
                controller = new OrgLogoController(new Bundle());
                break;
            case EMAIL_VERIFICATION:
                controller = new SignUpEmailVerificationController(new Bundle());
                break;
            case CHANGE_EMAIL:
                controller = new ChangeEmailController(new Bundle());
                break;
            case SPACE_OR_ORG_PROMPT:
                controller = new SpaceOrgPickerController(new Bundle());
                break;
            case CREATE_PROJECT:
                controller = new CreateProjectController(new Bundle());
                break;
            case INVITATIONS:
                controller = new SignUpInvitationsController(new Bundle());
                break;
        }
        return controller;
    }

    public void advance() {
        // nextScreen starts as the current step, so cases that only start a request or end the
        // flow leave it unchanged and push nothing; the request's observer later moves the flow
        // on.
        SignUpStep nextScreen = step;
        switch (step) {
            // Example: with no pending action, loading turns on and the account action is checked,
            // the step stays EMAIL, and the getAccountActionDone observer later either calls
            // advance again or requests the sign-up email.
            case EMAIL:
                if (viewModel.hasPendingAction()) {
                    nextScreen = SignUpStep.PASSWORD;
                } else {
                    setLoading(true);
                    viewModel.checkAccountAction();
                }
                break;
            case SIGN_UP_EMAIL_SENT:
                nextScreen = SignUpStep.EMAIL;
                break;
            case PASSWORD:
                if (viewModel.hasSelectedOrg()) {
                    nextScreen = SignUpStep.SSO_LANDING;
                } else {
                    nextScreen = SignUpStep.NAME;
                }
                break;
            case SSO_LANDING:
                nextScreen = SignUpStep.NAME;
                break;
            case NAME:
                nextScreen = SignUpStep.PROFILE_PIC;
                break;
            // Without joinable orgs the profile is submitted, and a null token also moves to email
            // verification while with a token the flow waits on the submit result; with joinable
            // orgs the join-org screen comes next.
            case PROFILE_PIC: {
                Collection<?> joinableOrgs = viewModel.getJoinableOrgs();
                if (joinableOrgs == null || joinableOrgs.isEmpty()) {
                    submitProfileStep();
                    if (viewModel.getToken() == null) {
                        nextScreen = SignUpStep.EMAIL_VERIFICATION;
                    }
                } else {
                    nextScreen = SignUpStep.JOIN_ORG;
                }
                break;
            }
            case JOIN_ORG:
                submitProfileStep();
                break;
            case CREATE_ORG:
                // An empty or null region finishes the flow without the invite-members screen.
                if (TextUtils.isEmpty(viewModel.getRegion())) {
                    delegate.finish();
                } else {
                    nextScreen = SignUpStep.INVITE_MEMBERS;
                }
                break;
            // The workspace is submitted here and from ORG_LOGO; getGroupCreated then finishes
            // with the group id.
            case INVITE_MEMBERS:
                submitOrgStep();
                break;
            case ORG_LOGO:
                submitOrgStep();
                break;
            case EMAIL_VERIFICATION:
                // An empty or null token sends the user to change the email; a non-empty one
                // submits the profile.
                if (TextUtils.isEmpty(viewModel.getToken())) {
                    nextScreen = SignUpStep.CHANGE_EMAIL;
                } else {
                    submitProfileStep();
                }
                break;
            case CHANGE_EMAIL:
                nextScreen = SignUpStep.EMAIL_VERIFICATION;
                break;
            case SPACE_OR_ORG_PROMPT:
                if (viewModel.isOrganizationSelected()) {
                    nextScreen = SignUpStep.CREATE_ORG;
                } else {
                    nextScreen = SignUpStep.CREATE_PROJECT;
                }
                break;
            case CREATE_PROJECT:
                delegate.finish();
                break;
            case INVITATIONS:
                delegate.finish(viewModel.getGroupUid());
                break;
        }
        // Pushing only on a change keeps repeated advance calls from stacking a second screen of
        // the same step.
        if (this.step != nextScreen) {
            showStep(nextScreen);
        }
    }

    /**
     * Records the step, pushes a new controller for it and updates the delegate's credential mode,
     * which is updated even if no controller was built.
     */
    private void showStep(@NonNull SignUpStep nextScreen) {
        this.step = nextScreen;
        Controller controller = createController(nextScreen);
        if (controller != null) {
            pushController(controller);
        }
        delegate.setCredentialMode(isCredentialStep(nextScreen));
    }

    /**
     * Only the email, email-sent and password steps count; for example PASSWORD gives true and
     * NAME gives false.
     */
    private boolean isCredentialStep(@NonNull SignUpStep nextScreen) {
        boolean isCredentialMode = false;
        switch (nextScreen) {
            case EMAIL:
            case SIGN_UP_EMAIL_SENT:
            case PASSWORD:
                isCredentialMode = true;
                break;
        }
        return isCredentialMode;
    }

    @Override
    public Controller getRootController(@NonNull Bundle savedInstanceState) {
        Controller controller = createController(step);
        if (controller == null) {
            throw new IllegalStateException("SignUpCoordinator does not have a starting " +
                    "controller.");
        }
        return controller;
    }

    /**
     * Maps each step to the one shown before it and lets the router pop the top controller. Steps
     * that map to themselves (EMAIL, SPACE_OR_ORG_PROMPT, INVITATIONS) are not handled and return
     * false, leaving back to the caller.
     */
    @Override
    public boolean handleBack() {
        boolean handled = false;
        SignUpStep previousScreen = step;
        switch (step) {
            // From the email-sent screen back goes to EMAIL; from EMAIL itself nothing changes.
            case EMAIL:
            case SIGN_UP_EMAIL_SENT:
                previousScreen = SignUpStep.EMAIL;
                break;
            case PASSWORD:
                previousScreen = SignUpStep.EMAIL;
                break;
            case SSO_LANDING:
                // Leaving SSO landing clears the activated flag before returning to the password
                // step.
                viewModel.setActivated(false);
                previousScreen = SignUpStep.PASSWORD;
                break;
            case NAME:
                // Mirrors advance: NAME follows SSO landing only when an org is selected,
                // otherwise it follows the password step.
                if (viewModel.hasSelectedOrg()) {
                    previousScreen = SignUpStep.SSO_LANDING;
                } else {
                    previousScreen = SignUpStep.PASSWORD;
                }
                break;
            case PROFILE_PIC:
                previousScreen = SignUpStep.NAME;
                break;
            case JOIN_ORG:
                previousScreen = SignUpStep.PROFILE_PIC;
                break;
            case CREATE_ORG:
                previousScreen = SignUpStep.SPACE_OR_ORG_PROMPT;
                break;
            case INVITE_MEMBERS:
                previousScreen = SignUpStep.CREATE_ORG;
                break;
            case ORG_LOGO:
                previousScreen = SignUpStep.INVITE_MEMBERS;
                break;
            case EMAIL_VERIFICATION:
                previousScreen = SignUpStep.PROFILE_PIC;
                break;
            case CHANGE_EMAIL:
                previousScreen = SignUpStep.EMAIL_VERIFICATION;
                break;
            case SPACE_OR_ORG_PROMPT:
                previousScreen = SignUpStep.SPACE_OR_ORG_PROMPT;
                break;
            case CREATE_PROJECT:
                previousScreen = SignUpStep.SPACE_OR_ORG_PROMPT;
                break;
            case INVITATIONS:
                previousScreen = SignUpStep.INVITATIONS;
                break;
        }
        // Credential mode and step are updated before the router pops; handled stays false when
        // there is no router or the router does not handle the back.
        if (step != previousScreen) {
            delegate.setCredentialMode(isCredentialStep(previousScreen));
            step = previousScreen;
            Router router = getRouter();
            handled = router != null && router.handleBack();
        }
        return handled;
    }

    @Override
    public Koin getKoin() {
        // Forwards to the interface's default Koin lookup.
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    @Override
    public void setLoading(boolean loading) {
        Router router = getRouter();
        Controller topController = router == null ? null : RouterUtilsKt.getTopController(router);
        if (topController instanceof RegistrationBaseController) {
            ((RegistrationBaseController) topController).setLoading(loading);
        }
    }

    /**
     * The delegate gets the account before accountAdded is set. An invitation link or email takes
     * priority and fetches its details, leaving the next step to getInvitationLoaded; otherwise a
     * selected org finishes, and with none the user goes to the space-or-org prompt when there are
     * no joinable orgs and is finished when there are.
     */
    private void onAccountAuthorized(Account account) {
        delegate.onAccountReady(account);
        accountAdded = true;
        if (viewModel.getInvitationLink() != null
                || viewModel.getInvitationEmail() != null) {
            setLoading(true);
            viewModel.fetchInvitationDetails();
        } else if (viewModel.hasSelectedOrg()) {
            delegate.finish();
        } else {
            Collection<?> joinableOrgs = viewModel.getJoinableOrgs();
            if (joinableOrgs == null || joinableOrgs.isEmpty()) {
                showStep(SignUpStep.SPACE_OR_ORG_PROMPT);
            } else {
                delegate.finish();
            }
        }
    }

    /**
     * Loading is turned on before submitting so the top controller shows progress until the
     * matching observer clears it.
     */
    private void submitProfileStep() {
        setLoading(true);
        viewModel.submit();
    }

    /**
     * Submits the workspace; its outcome arrives through the getGroupCreated observer.
     */
    private void submitOrgStep() {
        setLoading(true);
        viewModel.submitWorkspace();
    }

}
