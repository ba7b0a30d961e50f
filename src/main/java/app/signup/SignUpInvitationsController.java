/*
 * Shows an invitation during sign-up and lets the user accept or skip it. onCreateView builds an
 * InvitationModalHolder, binds the invitation details from the sign-up view model and adds the
 * holder to the layout; onDestroyView clears it. Accepting either accepts an email invitation, or
 * uses the current user id to call addToGroup or joinOrg for a link invitation. Each of these
 * replies goes to handleInvitationResult, which saves a joined space and advances on success, or
 * re-enables the buttons and shows an error toast on failure.
 */
package app.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentelor.android.R;
import com.zentelor.android.data.models.InvitationDetails;

import app.analytics.ScreenType;
import app.api.Result;
import app.api.StandardResponseCallback;
import app.api.ThreadsAPI;
import app.core.UserSession;
import app.login.LoginCoordinator;
import app.login.RegistrationBaseController;
import app.resources.ResourceIds;

import invitation.InvitationModalHolder;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class SignUpInvitationsController extends RegistrationBaseController {
    /**
     * Set in onCreateView and cleared in onDestroyView; every use checks it for null.
     */
    private InvitationModalHolder binding;
    private final Lazy viewModel;
    private final Lazy apiService;
    /**
     * Holds the UserSession that supplies the current user id for link invitations.
     */
    private final Lazy invitationRepository;

    public SignUpInvitationsController(Bundle bundle) {
        super(bundle);
        // The coordinator is looked up through the login coordinator on the first getViewModel
        // call.
        viewModel = LazyKt.lazy(() -> getLoginCoordinator().getSignUpCoordinator());
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        apiService = LazyKt.lazy(mode, new InvitationApiProvider(this, null, null));
        invitationRepository = LazyKt.lazy(mode, new InvitationRepositoryProvider(this, null, null));
    }

    /**
     * An invitation email takes priority: it is accepted without touching the buttons, and the
     * link path is skipped. With no email, both a link and a user id are needed, otherwise nothing
     * happens.
     */
    private final void acceptInvitation() {
        String invitationEmail = getSignUpViewModel().getInvitationEmail();
        if (invitationEmail != null) {
            getApiService().acceptInvitation(invitationEmail, null).enqueue(new StandardResponseCallback() {
                @Override
                public void onResult(Result<Unit> result) {
                    handleInvitationResult(result);
                }
            });
            return;
        }
        OnboardingViewModel.InvitationLink invitationLink = getSignUpViewModel().getInvitationLink();
        if (invitationLink == null) {
            return;
        }
        String userId = getInvitationRepository().getUserId();
        if (userId == null) {
            return;
        }
        // The buttons stay disabled until handleInvitationResult reports a failure, so a second
        // tap can't send a duplicate request.
        setButtonsEnabled(false);
        InvitationDetails invitationDetails = getSignUpViewModel().getInvitationDetails();
        if (invitationDetails != null) {
            if (invitationDetails instanceof InvitationDetails.SpaceInvitation) {
                // Space invitations add the user, as a one-element list, to the space's group and
                // pass the link's uid and hash.
                getApiService().addToGroup(((InvitationDetails.SpaceInvitation) invitationDetails).getSpaceToJoin().getUid(),
                        CollectionsKt.listOf(userId), invitationLink.getUid(), invitationLink.getHash())
                        .enqueue(new StandardResponseCallback() {
                    @Override
                    public void onResult(Result<Unit> result) {
                        handleInvitationResult(result);
                    }
                });
            } else if (invitationDetails instanceof InvitationDetails.OrgInvitation) {
                // Org invitations add the user to the org in the same way, with the same link uid
                // and hash.
                getApiService().joinOrg(((InvitationDetails.OrgInvitation) invitationDetails).getOrgToJoin().getUid(),
                        CollectionsKt.listOf(userId), invitationLink.getUid(), invitationLink.getHash())
                        .enqueue(new StandardResponseCallback() {
                    @Override
                    public void onResult(Result<Unit> result) {
                        handleInvitationResult(result);
                    }
                });
            } else if (invitationDetails instanceof InvitationDetails.ChainedInvitations) {
                // Chained, thread and other invitations send no request from this screen and move
                // straight to the next step.
                getViewModel().advance();
            } else if (invitationDetails instanceof InvitationDetails.ThreadInvitation) {
                getViewModel().advance();
            } else if (invitationDetails instanceof InvitationDetails.Other) {
                getViewModel().advance();
            }
        }
    }

    /**
     * These static bridges give other classes in the package access to private members.
     */
    public static final LoginCoordinator access$getRouter(SignUpInvitationsController controller) {
        return controller.getLoginCoordinator();
    }

    public static final void access$handleInvitationResult(SignUpInvitationsController controller, Result result) {
        controller.handleInvitationResult(result);
    }

    /**
     * Toggles both modal buttons together, and does nothing when no holder is bound.
     */
    private final void setButtonsEnabled(boolean enabled) {
        InvitationModalHolder holder = binding;
        if (holder != null) {
            holder.getNotNowButton().setEnabled(enabled);
            holder.getAcceptButton().setEnabled(enabled);
        }
    }

    private final ThreadsAPI getApiService() {
        return (ThreadsAPI) apiService.getValue();
    }

    private final UserSession getInvitationRepository() {
        return (UserSession) invitationRepository.getValue();
    }

    private final SignUpCoordinator getViewModel() {
        return (SignUpCoordinator) viewModel.getValue();
    }

    /**
     * It returns early when the view is detached, so a reply that arrives after the screen is gone
     * changes nothing, not even the buttons.
     */
    private final void handleInvitationResult(Result<Unit> result) {
        View view = getView();
        Context context;
        if (view == null) {
            context = null;
        } else {
            context = view.getContext();
        }
        if (context == null) {
            return;
        }
        if (result instanceof Result.Success) {
            // Only a space invitation is saved before advancing, and the space is read again from
            // the sign-up view model, not from the reply.
            InvitationDetails invitationDetails = getSignUpViewModel().getInvitationDetails();
            if (invitationDetails instanceof InvitationDetails.SpaceInvitation) {
                getSignUpViewModel().saveGroup(((InvitationDetails.SpaceInvitation) invitationDetails).getSpaceToJoin());
            }
            getViewModel().advance();
        } else {
            // On failure the buttons become usable again, so the user can retry or choose Not now.
            setButtonsEnabled(true);
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP_INVITATIONS;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View view = inflater.inflate(R.layout.controller_signup_invitations, container, false);
        // The holder is inflated apart from the screen layout and then added to the stub frame
        // below.
        InvitationModalHolder holder = InvitationModalHolder.Factory.create(inflater, container);
        binding = holder;
        if (holder != null) {
            holder.setContentPadding(0, 0, 0, 0);
            // Not now skips the invitation by advancing the coordinator without any request.
            holder.getNotNowButton().setOnClickListener(view1 -> getViewModel().advance());
            holder.getAcceptButton().setOnClickListener(view1 -> acceptInvitation());
        }
        // Details are bound only when present; otherwise the holder keeps its unbound content.
        InvitationDetails invitationDetails = getSignUpViewModel().getInvitationDetails();
        if (invitationDetails != null) {
            InvitationModalHolder holder1 = binding;
            if (holder1 != null) {
                holder1.bindInvitation(invitationDetails);
            }
        }
        LinearLayout layout = (LinearLayout) view.findViewById(ResourceIds.threads_invitation_stub_frame_layout);
        InvitationModalHolder holder2 = binding;
        layout.addView(holder2 == null ? null : holder2.getRootView());
        return view;
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);
        // With the holder cleared, replies that arrive after the view is destroyed find no buttons
        // to toggle.
        binding = null;
    }

    @Override
    public Map<String, String> getScreenParams() {
        // Tags the analytics for this screen with the sign-up flow's source name under the key
        // sign_up_source.
        return MapsKt.mapOf(TuplesKt.to("sign_up_source", getSignUpViewModel().getSignUpFlow().getSourceName()));
    }
}
