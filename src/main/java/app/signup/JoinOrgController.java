/*
 * Runs the sign-up step that lists organizations the user may join. Joinable orgs and auto-join
 * orgs from the sign-up view model are shown together in one list through OrgInvitationAdapter,
 * which reports each join tap back to onJoinRequested. Tapped org ids collect in joinedOrgIds.
 * Tapping finish, or joining as many orgs as there are joinable ones, hands that list to the view
 * model as scopes and advances the sign-up coordinator.
 */
package app.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.ScreenType;
import app.login.RegistrationBaseController;
import app.resources.ResourceIds;

import com.zentelor.android.R;
import com.zentelor.android.data.models.Org;

import kotlin.Lazy;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

public final class JoinOrgController extends RegistrationBaseController implements OrgInvitationAdapter.OrgInvitationDelegate {
    private OrgInvitationAdapter adapter;
    private final Lazy router = LazyKt.lazy(new Function0<SignUpCoordinator>() {
        @Override
        public final SignUpCoordinator invoke() {
            return JoinOrgController.this.getLoginCoordinator().getSignUpCoordinator();
        }
    });
    /**
     * Ids are kept in tap order with no deduplication, so the same id tapped twice is stored twice
     * and counts twice.
     */
    private List<String> joinedOrgIds = new ArrayList<>();

    public JoinOrgController(Bundle bundle) {
        super(bundle);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP_JOIN_ORG;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View view = inflater.inflate(R.layout.controller_signup_joinorg, container, false);

        // The skip button doubles as the finish button; its label changes once any org is joined.
        Button finishBtn = view.findViewById(ResourceIds.skip_button);
        finishBtn.setOnClickListener((v) -> onFinishClicked(this, v));

        RecyclerView joinableOrgs =
                view.findViewById(ResourceIds.org_list);
        joinableOrgs.setLayoutManager(new LinearLayoutManager(view.getContext()));

        adapter = new OrgInvitationAdapter(this);
        // Items stay null when there are no joinable orgs. In that case the auto-join orgs below
        // are not shown either, since they are only appended to an existing list.
        List<OrgInvitationItem> items = null;
        Iterable<Org> joinableOrgsItems = getSignUpViewModel().getJoinableOrgs();
        if (joinableOrgsItems != null) {
            Collection<OrgInvitationItem.OrgItem> tmp = new ArrayList<OrgInvitationItem.OrgItem>(CollectionsKt.collectionSizeOrDefault(joinableOrgsItems, 10));
            for (Org item : joinableOrgsItems) {
                // Joinable orgs are wrapped with the flag false and auto-join orgs with true, so
                // the adapter can tell them apart.
                tmp.add(new OrgInvitationItem.OrgItem(item, false));
            }
            items = CollectionsKt.toMutableList(tmp);
        }
        Iterable<Org> autoJoinable = getSignUpViewModel().getAutoJoinOrgs();
        if (autoJoinable != null) {
            Collection<OrgInvitationItem.OrgItem> tmp = new ArrayList<OrgInvitationItem.OrgItem>(CollectionsKt.collectionSizeOrDefault(autoJoinable, 10));
            for (Org item : autoJoinable) {
                tmp.add(new OrgInvitationItem.OrgItem(item, true));
            }
            if (items != null) {
                items.addAll(tmp);
            }
        }
        // Joinable orgs come first, then auto-join orgs; when there were no joinable orgs, null is
        // passed as it is.
        adapter.submitList(items);
        joinableOrgs.setAdapter(adapter);

        Collection<Org> invites = getSignUpViewModel().getJoinableOrgs();
        int size = (invites != null ? invites.size() : 0);
        // The longer description is used only when there are two or more joinable orgs; auto-join
        // orgs are not counted.
        if (size > 1) {
            TextView body = view.findViewById(ResourceIds.description);
            body.setText(view.getContext().getText(R.string.description_existing_orgs));
        }

        return view;
    }

    private SignUpCoordinator getSignUpCoordinator() {
        return (SignUpCoordinator) router.getValue();
    }

    private void submitOrgs() {
        // The collected ids become the scopes; the list is empty when finish is tapped without
        // joining any org.
        getSignUpViewModel().setScopes(joinedOrgIds);
        getSignUpCoordinator().advance();
    }

    private static final void onFinishClicked(JoinOrgController controller, View view) {
        controller.submitOrgs();
    }

    @Override
    public void onJoinRequested(String id) {
        joinedOrgIds.add(id);

        View view = getView();
        if (view != null) {
            Button btn = view.findViewById(ResourceIds.skip_button);
            btn.setText(view.getContext().getString(R.string.action_finish_creating_account));
        }
        // With two joinable orgs, the second tap makes size 2 equal the count 2, and the step
        // finishes. With none, the count is 0 and a tap never matches.
        int size = joinedOrgIds.size();
        int joinableOrgsCount = 0;
        Collection<Org> joinableOrgs = getSignUpViewModel().getJoinableOrgs();
        if (joinableOrgs != null) {
            joinableOrgsCount = joinableOrgs.size();
        }
        // Finish once every existing org has been joined
        if (size == joinableOrgsCount) {
            submitOrgs();
        }
    }

    @Override
    public Map<String, String> getScreenParams() {
        return MapsKt.mapOf(TuplesKt.to("sign_up_source", getSignUpViewModel().getSignUpFlow().getSourceName()));
    }
}
