/*
 * Decides whether an invitation link opens the invitation directly or first routes the user to
 * email activation. Without an email, or when the activation lookup fails, the invitation opens by
 * its ID. Otherwise the activation email is compared with the viewer's verified emails. A match
 * opens the invitation, and no match opens activation with both emails and the invitation ID.
 */
package invitation;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;
import app.cache.ViewerRepository;
import app.navigation.TabController;

import com.zentelor.android.data.models.ActivationDetailsResponse;
import com.zentelor.android.data.models.User;
import com.zentelor.android.data.models.UserEmail;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles linking for thread invitations.
 */
public final class InvitationLinker {
    /**
     * Single shared instance; the private constructor prevents any other instances.
     */
    public static final InvitationLinker INSTANCE = new InvitationLinker();

    private InvitationLinker() {}

    public final void linkInvitation(ThreadsAPI api, ViewerRepository viewerManager, TabController tabController, String invitationID, String email) {
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(viewerManager, "viewerManager");
        Intrinsics.checkNotNullParameter(tabController, "tabController");
        Intrinsics.checkNotNullParameter(invitationID, "invitationID");

        // When there is no email, no network request is made.
        if (email == null) {
            tabController.getCurrentCoordinator().openInvitationById(invitationID, null);
        } else {
            api.getActivationDetails(email).enqueue(new BaseResponseCallback<ActivationDetailsResponse>() {
                @Override
                public void onResult(Result<ActivationDetailsResponse> result) {
                    Intrinsics.checkNotNullParameter(result, "result");
                    // If the activation lookup fails or returns an empty body, the invitation
                    // still opens directly.
                    if (!(result instanceof Result.Success) || ((Result.Success<ActivationDetailsResponse>) result).getValue() == null) {
                        tabController.getCurrentCoordinator().openInvitationById(invitationID, null);
                        return;
                    }
                    // String.valueOf turns a missing email into the text "null", so the comparison
                    // below always works on a non-null string.
                    String activationEmail = String.valueOf(((Result.Success<ActivationDetailsResponse>) result).getValue().getEmail());
                    User viewer = viewerManager.getViewer();
                    // When there is no viewer, the list stays null, which routes to activation.
                    Iterable verifiedEmails = viewer == null ? null : viewer.getVerifiedEmails();
                    ArrayList verifiedEmailsList = null;
                    if (verifiedEmails != null) {
                        ArrayList output = new ArrayList();
                        for (Object element : verifiedEmails) {
                            // Matching uses equals, so it is exact and case-sensitive.
                            if (Intrinsics.areEqual(((UserEmail) element).getEmail(), activationEmail)) {
                                output.add(element);
                            }
                        }
                        verifiedEmailsList = output;
                    }
                    // Any single verified match is enough to open the invitation directly.
                    if (verifiedEmailsList != null && !verifiedEmailsList.isEmpty()) {
                        tabController.getCurrentCoordinator().openInvitationById(invitationID, null);
                    } else {
                        tabController.getCurrentCoordinator().openEmailActivation(activationEmail, email, invitationID);
                    }
                }
            });
        }
    }
}
