/*
 * Hosts one modal screen in its own Conductor router, with the screen picked by a RequestCode.
 * show() attaches the router, hands it to a navigator built with the modal activity context, and
 * sets the root only when none was restored from savedInstanceState. Controllers inside the modal
 * navigate through getNavigator(), so their pushes stay on this router.
 */
package app.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import app.attachments.AttachmentThumbnailsController;
import app.attachments.AttachmentViewerController;
import app.audience.AudiencePickerController;
import app.comment.composer.CommentComposerController;
import app.compose.ThreadComposerController;
import app.editprofile.EditProfileController;
import app.groups2.GroupCreateController;
import app.notification.settings.FeedbackReporterController;
import app.galvalix.ThreadVersionPreviewController;
import ui.base.BaseController;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.zentelor.android.RequestCode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import com.bluelinelabs.conductor.Conductor;
import search.SearchController;

/**
 * Hosts a modal with its own router, so other controllers can be stacked within it.
 * It binds the AppNavigator navigation functions to that router for use within controllers placed in it.
 */

public final class ModalController extends ModalRouterHost {
    private final Bundle args;
    private final AppNavigator navigator;
    /**
     * Null until show() runs, so show() must come before hasBackStack().
     */
    private Router router;

    public ModalController() {
        Bundle bundle = new Bundle();
        // Unlike a tab's args, these carry no parent tab identifier.
        bundle.putString("BaseTabController.ARG_PARENT_ACTIVITY_CONTEXT", "ModalActivity");
        this.args = bundle;
        this.navigator = new AppNavigator(args);
    }


    public final void show(Activity activity, ViewGroup container, Bundle savedInstanceState, RequestCode modalView, Bundle modalArguments) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(modalView, "modalView");
        Intrinsics.checkNotNullParameter(modalArguments, "modalArguments");

        router = Conductor.attachRouter(activity, container, savedInstanceState);
        navigator.setRouter(router);

        // Skipping setRoot when a root already exists keeps the stack that Conductor restored from
        // savedInstanceState.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.Companion.with(createModalController(modalView, modalArguments)));
        }
    }

    private BaseController createModalController(RequestCode modalView, Bundle modalArguments) {
        // The caller's Bundle is changed in place, and the modal args overwrite any key of the
        // same name.
        modalArguments.putAll(args);

        switch (modalView) {
            case SEARCH:
                return new SearchController(modalArguments);
            case AUDIENCE_PICKER:
                return new AudiencePickerController(modalArguments);
            case COMMENT_COMPOSER:
                return new CommentComposerController(modalArguments);
            case THREAD_COMPOSER:
                return new ThreadComposerController(modalArguments);
            case CREATE_GROUP:
                return new GroupCreateController(modalArguments);
            case FEEDBACK_REPORTER:
                return new FeedbackReporterController(modalArguments);
            case ATTACHMENT_VIEWER:
                return new AttachmentViewerController(modalArguments);
            case EDIT_PROFILE:
                return new EditProfileController(modalArguments);
            case ATTACHMENT_THUMBNAILS:
                return new AttachmentThumbnailsController(modalArguments);
             case THREAD_VERSION_PREVIEW:
                 return new ThreadVersionPreviewController(modalArguments);
            default:
                // Any RequestCode not listed above throws, so each new modal type needs its own
                // case.
                throw new NoWhenBranchMatchedException();
        }
    }

    // ----- Public Functions -----

    public final boolean hasBackStack() {
        // Delegates to router.handleBack(), so the call also performs the back step when the
        // router can handle it, and returns true in that case.
        return router.handleBack();
    }


    // ---- ModalRouterHost Functions -----

    @Override
    public AppNavigator getNavigator() {
        return navigator;
    }
}
