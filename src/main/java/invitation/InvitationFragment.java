/*
 * Bottom sheet that loads an invitation's details, shows them, and on accept joins through one of
 * four API calls before navigating to what was joined. createContent builds the view holder, wires
 * the accept button and starts the load. The load callback stores the resolved InvitationDetails
 * in a field that joinInvitation and openInvitation read later, so a click before the load
 * finishes sees null details. Acceptance uses the link ID when present; otherwise it needs the
 * invitation ID, the invite token and a signed-in user ID. The API, session and group store are
 * resolved lazily from Koin.
 */
package invitation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.StandardResponseCallback;
import app.api.ThreadsAPI;
import app.cache.ModelCache;
import app.core.UserSession;
import app.groups.GroupListStore;
import app.navigation.AppNavigator;
import bottomsheet.StyledBottomSheet;

import com.zentelor.android.R;
import com.zentelor.android.data.models.Invitation;
import com.zentelor.android.data.models.InvitationDetails;
import com.zentelor.android.data.models.InvitationDetailsResponse;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

/**
 * Bottom sheet that shows the details of an invitation and lets the user accept it.
 */
public final class InvitationFragment extends StyledBottomSheet implements KoinComponent {

    private final AppNavigator navigator;
    private final Lazy apiLazy;
    private final Context context;
    private final String inviteToken;
    private final String invitationId;
    private final String linkToken;
    /**
     * Written only by the load callback. It stays null until a successful response carries a
     * space, org or chained invitation.
     */
    private InvitationDetails invitationDetails;
    private final String linkId;
    private final Lazy routerLazy;
    private final Lazy sessionLazy;
    /**
     * Assigned in createContent. Any holder access before that throws an uninitialized-property
     * exception.
     */
    private InvitationModalHolder contentView;

    /**
     * Only context is checked for null. Each ID and token may be null, and a null navigator simply
     * skips navigation.
     */
    public InvitationFragment(Context context, String invitationId, String inviteToken, String linkId, String linkToken, AppNavigator navigator) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;

        this.invitationId = invitationId;
        this.inviteToken = inviteToken;
        this.linkId = linkId;
        this.linkToken = linkToken;
        this.navigator = navigator;

        // Each dependency is looked up in the root scope on first use and then cached.
        apiLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0() {
            @Override
            public final Object invoke() {
                return InvitationFragment.this.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), null, null);
            }
        });

        sessionLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0() {
            @Override
            public final Object invoke() {
                return InvitationFragment.this.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(UserSession.class), null, null);
            }
        });

        routerLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0() {
            @Override
            public final Object invoke() {
                return InvitationFragment.this.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(GroupListStore.class), null, null);
            }
        });
    }

    private final void loadInvitationDetails() {
        // The request sends the invitation ID, invite token and link ID together with the required
        // thread fields and the link token.
        getApi().getInvitationDetails(this.invitationId, this.inviteToken, this.linkId, com.zentelor.android.data.models.ThreadField.Companion.getRequiredFields(), this.linkToken).enqueue(new BaseResponseCallback<InvitationDetailsResponse>() {
            @Override
            public void onResult(Result<InvitationDetailsResponse> result) {
                Intrinsics.checkNotNullParameter(result, "result");

                // On a failure or an empty body, the invalid state is shown only if nothing was
                // loaded earlier; previously loaded details stay on screen.
                if (!(result instanceof Result.Success) || ((Result.Success<InvitationDetailsResponse>) result).getValue() == null) {
                    if (InvitationFragment.this.invitationDetails == null) {
                        InvitationModalHolder holder = InvitationFragment.this.contentView;
                        if (holder == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("contentView");
                            throw null;
                        }
                        holder.showInvalidState();
                        return;
                    }
                    return;
                }

                InvitationDetailsResponse response = ((Result.Success<InvitationDetailsResponse>) result).getValue();
                InvitationDetails spaceInvitation = null;
                // Precedence: space invitation first, then org invitation, then chained
                // invitations, which need both the chained list and the inviting user.
                if (response.getSpaceInvitation() != null) {
                    spaceInvitation = response.getSpaceInvitation();
                } else if (response.getOrgInvitation() != null) {
                    spaceInvitation = response.getOrgInvitation();
                } else if (response.getChainedInvitations() != null && response.getInvitingUser() != null) {
                    spaceInvitation = new InvitationDetails.ChainedInvitations(response.getInvitingUser(), response.getChainedInvitations());
                }

                // This overwrites any earlier details, even with null.
                InvitationFragment.this.invitationDetails = spaceInvitation;

                if (spaceInvitation != null) {
                    InvitationModalHolder holder = InvitationFragment.this.contentView;
                    if (holder == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("contentView");
                        throw null;
                    }
                    holder.bindInvitation(spaceInvitation);
                }

                // A successful response holding none of the three kinds leaves details null, which
                // shows the invalid state.
                if (InvitationFragment.this.invitationDetails == null) {
                    InvitationModalHolder holder = InvitationFragment.this.contentView;
                    if (holder == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("contentView");
                        throw null;
                    }
                    holder.showInvalidState();
                }
            }
        });
    }

    private final UserSession getSessionManager() {
        return (UserSession) sessionLazy.getValue();
    }

    private final GroupListStore getRouter() {
        return (GroupListStore) routerLazy.getValue();
    }

    private final void handleJoinResult(Result<Unit> result) {
        // A successful join navigates; any failure shows a generic toast and leaves the sheet
        // open.
        if (result instanceof Result.Success) {
            openInvitation();
        } else {
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    private final void openInvitation() {
        InvitationDetails details;
        // The sheet is hidden before navigating. Details of any kind not listed below, including
        // null, only hide it.
        hide();
        details = this.invitationDetails;

        if (details instanceof InvitationDetails.ThreadInvitation) {
            AppNavigator navigator = this.navigator;
            if (navigator != null) {
                AppNavigator.openThread$default(navigator, ((InvitationDetails.ThreadInvitation) details).getThreadToJoin().getUid(), null, 2, null);
            }
        } else if (details instanceof InvitationDetails.SpaceInvitation) {
            // The space model is placed in the group cache before its group is opened.
            ModelCache.GroupCache.INSTANCE.putModels(CollectionsKt.listOf(((InvitationDetails.SpaceInvitation) details).getSpaceToJoin()));
            AppNavigator navigator = this.navigator;
            if (navigator != null) {
                navigator.openGroup(((InvitationDetails.SpaceInvitation) details).getSpaceToJoin().getUid(), true);
            }
        } else if (details instanceof InvitationDetails.ChainedInvitations) {
            // Only the first chained invitation is used, checked for a thread, then a space, then
            // an org. An org reloads the group list instead of navigating.
            if (((InvitationDetails.ChainedInvitations) details).getInvitations().size() > 0) {
                Invitation firstInvite = CollectionsKt.first(((InvitationDetails.ChainedInvitations) details).getInvitations());
                if (firstInvite.getThread() != null) {
                    AppNavigator navigator = this.navigator;
                    if (navigator != null) {
                        AppNavigator.openThread$default(navigator, firstInvite.getThread().getUid(), null, 2, null);
                    }
                } else if (firstInvite.getSpace() != null) {
                    ModelCache.GroupCache.INSTANCE.putModels(CollectionsKt.listOf(firstInvite.getSpace()));
                    AppNavigator navigator = this.navigator;
                    if (navigator != null) {
                        navigator.openGroup(firstInvite.getSpace().getUid(), true);
                    }
                } else if (firstInvite.getOrg() != null) {
                    getRouter().loadGroups();
                }
            }
        }
    }

    private final void joinInvitation() {
        StandardResponseCallback callback = new StandardResponseCallback() {
            @Override
            public void onResult(Result<Unit> result) {
                Intrinsics.checkNotNullParameter(result, "result");
                handleJoinResult(result);
            }
        };
        // Despite its name, this holds the link ID. When a link ID is present, it is accepted with
        // the link token whatever details were loaded.
        String linkTokenVal = this.linkId;
        if (linkTokenVal != null) {
            getApi().acceptInvitation(linkTokenVal, this.linkToken).enqueue(callback);
        } else if (this.invitationId == null || this.inviteToken == null) {
            showError(R.string.alert_invitation_invalid);
        } else {
            String userId = getSessionManager().getUserId();
            // With no signed-in user, the method returns silently and the sheet stays open.
            if (userId == null) {
                return;
            }

            // Only space and org details can be joined this way. Other kinds, or details not
            // loaded yet, give the invalid-invitation error.
            InvitationDetails invitationDetails = this.invitationDetails;
            if (invitationDetails instanceof InvitationDetails.SpaceInvitation) {
                // The current user is sent as a one-element list, together with the invitation ID
                // and invite token.
                getApi().addToGroup(((InvitationDetails.SpaceInvitation) invitationDetails).getSpaceToJoin().getUid(), CollectionsKt.listOf(userId), this.invitationId, this.inviteToken).enqueue(callback);
            } else if (invitationDetails instanceof InvitationDetails.OrgInvitation) {
                getApi().joinOrg(((InvitationDetails.OrgInvitation) invitationDetails).getOrgToJoin().getUid(), CollectionsKt.listOf(userId), this.invitationId, this.inviteToken).enqueue(callback);
            } else {
                showError(R.string.alert_invitation_invalid);
            }
        }
    }

    /**
     * The sheet is hidden before the toast is shown.
     */
    private final void showError(int messageRes) {
        hide();
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(container, "container");
        // The holder is stored before the load starts, because the load callback reads it.
        InvitationModalHolder invitationModalHolder = InvitationModalHolder.Factory.create(inflater, container);
        this.contentView = invitationModalHolder;
        if (this.contentView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentView");
            throw null;
        } else {
            // The sheet starts with only the accept action visible.
            invitationModalHolder.showAcceptOnly();
            InvitationModalHolder currentHolder = this.contentView;
            if (currentHolder != null) {
                currentHolder.getAcceptButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        onJoinClicked(InvitationFragment.this, view);
                    }
                });
                hideIconAndCenterText();
                setMessage(context.getString(R.string.invitation_start_collaborating));
                // The request is issued after the holder and message are in place, so its result
                // can bind to the holder.
                loadInvitationDetails();
                InvitationModalHolder finalHolder = this.contentView;
                if (finalHolder != null) {
                    return finalHolder.getRootView();
                }
                Intrinsics.throwUninitializedPropertyAccessException("contentView");
                throw null;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("contentView");
                throw null;
            }
        }
    }

    /**
     * The click listener calls this helper, which starts the join.
     */
    private static final void onJoinClicked(InvitationFragment this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.joinInvitation();
    }

    /**
     * Neither sheet callback does any work here.
     */
    @Override
    public void onExpanded() {
    }

    @Override
    public void onHidden() {
    }

    private final ThreadsAPI getApi() {
        return (ThreadsAPI) apiLazy.getValue();
    }
}
