/*
 * Opens screens and dialogs within one router, which setRouter() must supply before any other
 * method runs, since each one dereferences it. Each pushed controller gets a fresh Bundle holding
 * a copy of the host's args plus its own keys, and is pushed through RouterPushKt. Before a group
 * or thread opens, the selected org in the OrgStore, resolved lazily from Koin, is moved to match
 * that item's org. Dialog openers and share() act on the top controller instead of always pushing.
 */
package app.navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.account.AddEmailModal;
import app.account.EmailSettingsController;
import app.cache.ModelCache;
import app.compose.ComposeHomeController;
import app.compose.ComposerSource;
import app.compose.ThreadComposerController;
import app.core.OrgStore;
import app.editprofile.ProfileController;
import app.feed2.ImportantFeedController;
import app.notification.settings.GlobalNotificationSettingsController;
import app.notifications.ui.NotificationsController;
import app.recentlyviewed.RecentlyViewedTabsController;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.data.models.Group;
import com.zentelor.android.features.groups.GroupController;
import com.zentelor.android.features.threaddetails.ThreadDetailsController;
import inbox.NotificationsFragment;
import invitation.InvitationFragment;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import ui.base.BaseController;

public final class AppNavigator implements KoinComponent {
    private final Bundle args;
    private Router router;
    /**
     * Resolves the OrgStore from the Koin root scope on first use, with no qualifier or
     * parameters, and caches it; SYNCHRONIZED makes concurrent first calls share one instance.
     */
    private final Lazy lazyStore = LazyKt.lazy(
            LazyThreadSafetyMode.SYNCHRONIZED,
            new NavigatorLazyDeps(this,null, null));

    private OrgStore getOrgSelection() {
        return (OrgStore)this.lazyStore.getValue();
    }

    public AppNavigator(Bundle args) {
        this.args = args;
    }

    public final void setRouter(Router router) {
        Intrinsics.checkNotNullParameter(router, "router");
        this.router = router;
    }

    // ----- Public Functions -----

    public final void openEmailActivation(String emailToAdd, String activationToken, String invitationID) {
        Intrinsics.checkNotNullParameter(emailToAdd, "emailToAdd");
        Intrinsics.checkNotNullParameter(activationToken, "activationToken");
        Intrinsics.checkNotNullParameter(invitationID, "invitationID");
        // The modal is shown only when the router has a root and the top controller's view has a
        // context; otherwise the call does nothing.
        if (this.router.hasRootController()) {
            View view = RouterUtilsKt.getTopController(this.router).getView();
            if (view != null) {
                Context context = view.getContext();
                if (context != null) {
                    (new AddEmailModal(context, emailToAdd, activationToken, invitationID, this)).show();
                }
            }
        }
    }

    public final void openInvitationLink(String invitationLinkID, String invitationLinkHash) {
        Intrinsics.checkNotNullParameter(invitationLinkID, "invitationLinkID");
        Intrinsics.checkNotNullParameter(invitationLinkHash, "invitationLinkHash");
        if (this.router.hasRootController()) {
            View view = RouterUtilsKt.getTopController(this.router).getView();
            if (view != null) {
                Context context = view.getContext();
                if (context != null) {
                    // Opens the invitation by link id and hash and leaves the id and token slots
                    // null, the reverse of openInvitationById.
                    new InvitationFragment(context, invitationLinkID, invitationLinkHash, null, null, this).show();
                }
            }
        }
    }

    public final void openInvitationById(String invitationID, String inviteToken) {
        Intrinsics.checkNotNullParameter(invitationID, "invitationID");
        if (this.router.hasRootController()) {
            View view = RouterUtilsKt.getTopController(this.router).getView();
            if (view != null) {
                Context context = view.getContext();
                if (context != null) {
                    new InvitationFragment(context, null, null, invitationID, inviteToken, this).show();
                }
            }
        }
    }

    public final void openInbox() {
        Bundle bundle = new Bundle();
        // Copying args carries the host's keys, such as the parent tab identifier or activity
        // context, into the new controller.
        bundle.putAll(args);
        RouterPushKt.pushController(this.router, new NotificationsController(bundle));
    }

    public final void openEmailVerification(String verificationToken) {
        Bundle bundle = new Bundle();
        bundle.putAll(args);
        // A null token is stored as is; openEmailVerification$default passes null when the caller
        // omits it.
        bundle.putString("EmailSettingsController.VERIFICATION_TOKEN", verificationToken);
        RouterPushKt.pushController(this.router, new EmailSettingsController(bundle));
    }

    public final void openBlockList() {
        Bundle bundle = new Bundle();
        bundle.putAll(args);
        RouterPushKt.pushController(this.router, new GlobalNotificationSettingsController(bundle));
    }

    public final void openGroup(String groupId, boolean isFirstVisit) {
        Intrinsics.checkNotNullParameter(groupId, "groupId");
        Group group = ModelCache.GroupCache.INSTANCE.getById(groupId);
        String groupOrgId;
        // A cached personal group maps to the org id "-3", the same value openThread uses for
        // threads without an org; an uncached group leaves groupOrgId null.
        if (group == null ? false : Intrinsics.areEqual(group.isPersonal(), Boolean.TRUE)) {
            groupOrgId = "-3";
        } else {
            groupOrgId = group == null ? null : group.getOrgId();
        }
        if (group != null) {
            boolean isDirectMessage = group.isDirect();
            // Direct messages never change the selected org. Neither does a group that is not
            // cached or whose org id is null or matches StringsKt.isBlank. Otherwise the selected org
            // follows the opened group.
            if (!isDirectMessage && !(groupOrgId == null || StringsKt.isBlank(groupOrgId)) && !Intrinsics.areEqual(groupOrgId, this.getOrgSelection().getCurrentOrgId())) {
                // Example: opening a group in org o2 while o1 is selected switches the selection
                // to o2 before the push, while a direct message in o2 leaves o1 selected.
                this.getOrgSelection().setCurrentOrgId(groupOrgId);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putAll(args);
        bundle.putString("GroupController.ARG_GROUP_ID", groupId);
        bundle.putBoolean("GroupController.ARG_IS_FIRST_VISIT", isFirstVisit);
        RouterPushKt.pushController(this.router, new GroupController(bundle));
    }

    public final void openImportantFeed(String groupId) {
        Bundle bundle = new Bundle();
        bundle.putAll(args);
        bundle.putString("ImportantFeedController.ARG_GROUP_ID", groupId);
        RouterPushKt.pushController(this.router, new ImportantFeedController(bundle));
    }

    public final void openActivityFeed() {
        Bundle bundle = new Bundle();
        bundle.putAll(args);
        RouterPushKt.pushController(this.router, new NotificationsFragment(bundle));
    }

    public final void openProfile(String userId) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Bundle bundle = new Bundle();
        bundle.putAll(args);
        bundle.putString("ProfileController.KEY_USER_ID", userId);
        RouterPushKt.pushController(this.router, new ProfileController(bundle));
    }

    public final void openRecentlyViewed() {
        Bundle bundle = new Bundle();
        bundle.putAll(args);
        RouterPushKt.pushController(this.router, new RecentlyViewedTabsController(bundle));
    }

    public final void openThread(String threadId, String commentId) {
        Intrinsics.checkNotNullParameter(threadId, "threadId");
        // An uncached thread skips the org switch but is still pushed.
        ExpandedThread thread = ModelCache.ThreadCache.INSTANCE.getById(threadId);
        if (thread != null) {
            String orgId = thread.getOrgId();
            // Threads without an org are treated as personal ("-3")
            String threadOrgId = (orgId == null || StringsKt.isBlank(orgId)) ? "-3" : thread.getOrgId();
            if (!Intrinsics.areEqual(threadOrgId, this.getOrgSelection().getCurrentOrgId())) {
                this.getOrgSelection().setCurrentOrgId(threadOrgId);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putAll(args);
        bundle.putString("ThreadDetailsController.ARG_THREAD_ID", threadId);
        // The comment id key is written only when one is given, so ThreadDetailsController finds
        // no key rather than a null value.
        if (commentId != null) {
            bundle.putString("ThreadDetailsController.KEY_COMMENT_ID", commentId);
        }
        RouterPushKt.pushController(this.router, new ThreadDetailsController(bundle));
    }

    public final void share(String text) {
        // getTopController throws if the router's backstack is empty.
        Controller controller = RouterUtilsKt.getTopController(this.router);
        // A compose home already on top launches the composer in place, and a group on top opens
        // its own composer. Both get only the text, without args. Any other top controller leads
        // to a push of a new ComposeHomeController carrying args and the text.
        if (controller instanceof ComposeHomeController) {
            ComposerSource.ContentReference mode = new ComposerSource.ContentReference(null, null);
            Bundle bundle = new Bundle();
            bundle.putString("android.intent.extra.TEXT", text);
            ((ComposeHomeController)controller).launchCompose(mode, bundle);
        } else if (controller instanceof GroupController) {
            Bundle bundle = new Bundle();
            bundle.putString("android.intent.extra.TEXT", text);
            ((GroupController)controller).openComposer(null, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putAll(args);
            bundle.putString("android.intent.extra.TEXT", text);
            RouterPushKt.pushController(this.router, new ComposeHomeController(bundle));
        }
    }

    /**
     * Starts a new thread from this tab's top screen, as share does for a group, without pushing a
     * screen onto this tab.
     */
    public final void openCompose() {
        Controller controller = RouterUtilsKt.getTopController(this.router);
        if (controller instanceof GroupController) {
            ((GroupController)controller).openComposer(null);
        } else {
            // Any other top controller starts the thread composer itself, with a new Bundle and a
            // content reference built from two nulls.
            ThreadComposerController.Companion.start((BaseController)controller, new ComposerSource.ContentReference(null, null), false, new Bundle());
        }
    }

    /**
     * Default-argument bridge: bit 1 of the mask means text was omitted, so it takes the literal
     * default.
     */
    public static void share$default(AppNavigator var0, String var1, int var2, Object var3) {
        if ((var2 & 1) != 0) {
            var1 = "";
        }

        var0.share(var1);
    }

    /**
     * Bit 2 of the mask marks an omitted commentId, which becomes null, so openThread writes no
     * comment key.
     */
    public static void openThread$default(AppNavigator var0, String var1, String var2, int var3, Object var4) {
        if ((var3 & 2) != 0) {
            var2 = null;
        }

        var0.openThread(var1, var2);
    }

    /**
     * Bit 2 marks an omitted isFirstVisit, which becomes false.
     */
    public static void openGroup$default(AppNavigator var0, String var1, boolean var2, int var3, Object var4) {
        if ((var3 & 2) != 0) {
            var2 = false;
        }

        var0.openGroup(var1, var2);
    }

    public static void openEmailVerification$default(AppNavigator var0, String var1, int var2, Object var3) {
        if ((var2 & 1) != 0) {
            var1 = null;
        }

        var0.openEmailVerification(var1);
    }

    // ----- KoinComponent Functions -----

    @Override
    public Koin getKoin() {
        // Delegates to Koin's default implementation; NavigatorLazyDeps uses it to reach the root
        // scope.
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    // ---- Internal ----

    static final class NavigatorLazyDeps extends Lambda implements Function0{
        final KoinComponent component;
        final Qualifier qualifier;
        final Function0 parameters;

        @Override
        public Object invoke() {
            Koin $this$get$iv = this.component.getKoin();
            Qualifier qualifier$iv = this.qualifier;
            Function0 parameters$iv = this.parameters;
            // Looks up OrgStore by its Kotlin class in the root scope, passing the stored
            // qualifier and parameters, which lazyStore sets to null.
            return $this$get$iv.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(OrgStore.class), qualifier$iv, parameters$iv);
        }

        NavigatorLazyDeps(KoinComponent $receiver, Qualifier qualifier, Function0 parameters) {
            // Arity 0 matches Function0, the no-argument factory that LazyKt.lazy invokes once.
            super(0);
            this.component = $receiver;
            this.qualifier = qualifier;
            this.parameters = parameters;
        }
    }
}
