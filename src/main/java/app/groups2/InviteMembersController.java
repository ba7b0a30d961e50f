/*
 * Bottom sheet that shows, creates, resets and shares an invitation link for one group.
 * createContent builds the view, wires its buttons and at once requests the group's link. Create
 * and reset call ThreadsAPI with the session's user id. Every outcome goes through showLink, which
 * switches between the create button and the shown link with its reset button, and keeps the text
 * for sharing. The API client and user session are resolved from Koin on first use. The close
 * button notifies the listener before hiding, and onHidden drops the listener.
 */
package app.groups2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.api.BaseResponseCallback;
import app.api.DefaultResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;
import app.cache.ModelCache;
import app.core.UserSession;
import app.resources.ResourceIds;

import bottomsheet.StyledBottomSheet;

import com.zentelor.android.R;
import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.InvitationShareLinkResponse;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.LazyThreadSafetyMode;

import kotlin.jvm.internal.Intrinsics;

public final class InviteMembersController extends StyledBottomSheet implements org.koin.core.component.KoinComponent {
    /**
     * Null until createContent finishes; showLink does nothing while it is null, so a link result
     * arriving before then is not shown.
     */
    private View contentView;
    private final Context context;
    private final Group group;
    private final String groupId;
    /**
     * The last text that showLink displayed, or null when no link is shown; shareInviteText sends
     * this value.
     */
    private String inviteText;
    /**
     * Both lazy delegates run their Koin lookup at most once, on first access and under a lock, so
     * construction itself resolves no service.
     */
    private final Lazy inviteService$delegate;
    private Listener listener;
    private final Lazy shareLinkProvider$delegate;

    public interface Listener {
        void onInviteDismissed();
    }

    public InviteMembersController(Context context, String groupId, Listener listener) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(groupId, "groupId");
        this.context = context;
        this.groupId = groupId;
        this.listener = listener;
        this.inviteService$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new InviteLinkServiceProvider(this, null, null));
        this.shareLinkProvider$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ShareLinkProviderProvider(this, null, null));
        // Looked up once at construction and may be null when the group is not cached; the titles
        // then receive a null name.
        this.group = ModelCache.GroupCache.instance.getById(groupId);
    }

    /**
     * Requests a new share link of type "space"; without a session user id nothing is sent and the
     * view stays unchanged. A success with a non-null invitationUrl shows that URL. A failure, an
     * empty response or a missing URL returns the view to the create button.
     */
    private final void createInviteLink() {
        String userId = getShareLinkProvider().getUserId();
        if (userId == null) {
            return;
        }
        getInviteService().createGroupShareLink(getGroupId(), userId, "space").enqueue(new BaseResponseCallback<InvitationShareLinkResponse>() {
            @Override
            public void onResult(Result<InvitationShareLinkResponse> result) {
                Intrinsics.checkNotNullParameter(result, "result");
                if (result instanceof Result.Success) {
                    Result.Success success2 = (Result.Success) result;
                    InvitationShareLinkResponse response = (InvitationShareLinkResponse) success2.getValue();
                    if ((response == null ? null : response.getInvitationUrl()) != null) {
                        InviteMembersController.setLinkText(InviteMembersController.this, ((InvitationShareLinkResponse) success2.getValue()).getInvitationUrl());
                        return;
                    }
                }
                InviteMembersController.setLinkText(InviteMembersController.this, null);
            }
        });
    }

    /**
     * Fetches the group's invitation link and handles the result the same way as createInviteLink,
     * so when no URL comes back the create button stays visible.
     */
    private final void createInviteLinkForEmail() {
        String userId = getShareLinkProvider().getUserId();
        if (userId == null) {
            return;
        }
        getInviteService().getInvitationLink(getGroupId(), userId).enqueue(new BaseResponseCallback<InvitationShareLinkResponse>() {
            @Override
            public void onResult(Result<InvitationShareLinkResponse> result) {
                Intrinsics.checkNotNullParameter(result, "result");
                if (result instanceof Result.Success) {
                    Result.Success success2 = (Result.Success) result;
                    InvitationShareLinkResponse response = (InvitationShareLinkResponse) success2.getValue();
                    if ((response == null ? null : response.getInvitationUrl()) != null) {
                        InviteMembersController.setLinkText(InviteMembersController.this, ((InvitationShareLinkResponse) success2.getValue()).getInvitationUrl());
                        return;
                    }
                }
                InviteMembersController.setLinkText(InviteMembersController.this, null);
            }
        });
    }

    private final ThreadsAPI getInviteService() {
        return (ThreadsAPI) this.inviteService$delegate.getValue();
    }

    private final UserSession getShareLinkProvider() {
        return (UserSession) this.shareLinkProvider$delegate.getValue();
    }

    /**
     * Clears the shown link before the server call, so the sheet returns to the create button even
     * when there is no user id or the deactivation fails; the response is not inspected here.
     */
    private final void resetInviteLink() {
        showLink(null);
        String userId = getShareLinkProvider().getUserId();
        if (userId == null) {
            return;
        }
        getInviteService().deactivateInvitationLink(getGroupId(), userId).enqueue(new DefaultResponseCallback<>());
    }

    /**
     * Static bridge that lets the anonymous callbacks reach the private showLink. It returns the
     * content view, or null when the view is not built yet.
     */
    public static final View setLinkText(InviteMembersController controller, String value) {
        return controller.showLink(value);
    }

    /**
     * inviteText changes only when the view exists, which keeps it in step with what is displayed.
     */
    private final View showLink(String text) {
        View view = this.contentView;
        if (view == null) {
            return null;
        }
        this.inviteText = text;
        // Create and link/reset are shown in exactly opposite states.
        if (text == null) {
            ((Button) view.findViewById(ResourceIds.create_link_button)).setVisibility(View.VISIBLE);
            ((ConstraintLayout) view.findViewById(ResourceIds.link_container)).setVisibility(View.GONE);
            ((Button) view.findViewById(ResourceIds.reset_link_button)).setVisibility(View.GONE);
        } else {
            ((Button) view.findViewById(ResourceIds.create_link_button)).setVisibility(View.GONE);
            ((ConstraintLayout) view.findViewById(ResourceIds.link_container)).setVisibility(View.VISIBLE);
            ((Button) view.findViewById(ResourceIds.reset_link_button)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(ResourceIds.link_text)).setText(text);
        }
        return view;
    }

    /**
     * Sends inviteText through the stored context to an app that accepts plain-text ACTION_SEND;
     * the extra is null if no link has been shown.
     */
    private final void shareInviteText() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", this.inviteText);
        intent.setType("text/plain");
        ContextCompat.startActivity(this.context, intent, null);
    }

    public final Listener getListener() {
        return this.listener;
    }

    public final String getGroupId() {
        return this.groupId;
    }

    @Override
    public org.koin.core.Koin getKoin() {
        return org.koin.core.component.KoinComponent.DefaultImpls.getKoin(this);
    }

    @Override
    public void onExpanded() {
    }

    /**
     * Drops the listener, so a later close click notifies nobody.
     */
    @Override
    public void onHidden() {
        this.listener = null;
    }

    /**
     * Wires the create, reset, share and close buttons, formats both titles with the group name as
     * their only argument, and sets the sheet image and message before starting the link fetch.
     */
    @Override
    public View createContent(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Intrinsics.checkNotNullParameter(viewGroup, "container");
        View inflate = layoutInflater.inflate(R.layout.controller_invite_members_modal, viewGroup, false);
        ((Button) inflate.findViewById(ResourceIds.create_link_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InviteMembersController.onCreateLinkClicked(InviteMembersController.this, view);
            }
        });
        ((Button) inflate.findViewById(ResourceIds.reset_link_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InviteMembersController.onResetLinkClicked(InviteMembersController.this, view);
            }
        });
        ((Button) inflate.findViewById(ResourceIds.share_link_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InviteMembersController.onShareClicked(InviteMembersController.this, view);
            }
        });
        TextView textView = (TextView) inflate.findViewById(ResourceIds.share_link_title);
        Context context = this.context;
        Object[] args = new Object[1];
        Group group = this.group;
        args[0] = group == null ? null : group.getName();
        textView.setText(context.getString(R.string.share_link, args));
        TextView textView2 = (TextView) inflate.findViewById(ResourceIds.invite_title);
        Context context2 = this.context;
        Object[] args2 = new Object[1];
        Group group2 = this.group;
        args2[0] = group2 == null ? null : group2.getName();
        textView2.setText(context2.getString(R.string.invite_people_to, args2));
        ((TextView) inflate.findViewById(ResourceIds.close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InviteMembersController.onCloseClicked(InviteMembersController.this, view);
            }
        });
        setImageBackground(R.drawable.background_round_add_member_image);
        String string = this.context.getString(R.string.invite_members);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.invite_members)");
        setMessage(string);
        // The request is enqueued before contentView is stored below.
        createInviteLinkForEmail();
        this.contentView = inflate;
        Intrinsics.checkNotNullExpressionValue(inflate, "contentView");
        return inflate;
    }

    private static final void onCreateLinkClicked(InviteMembersController controller, View view) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        controller.createInviteLink();
    }

    private static final void onResetLinkClicked(InviteMembersController controller, View view) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        controller.resetInviteLink();
    }

    private static final void onShareClicked(InviteMembersController controller, View view) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        controller.shareInviteText();
    }

    /**
     * The listener is notified before hide(), while it is still set.
     */
    private static final void onCloseClicked(InviteMembersController controller, View view) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        Listener listener = controller.getListener();
        if (listener != null) {
            listener.onInviteDismissed();
        }
        controller.hide();
    }
}
