/*
 * Collects email addresses to invite during sign-up and keeps them in a list that outlives the
 * view. It mirrors that list into a recycler adapter as one email row per entry plus a trailing
 * "more" row. The adapter reports edits back through onEmailChanged and expansion through
 * onMoreClick, so the list and the rows' positions must stay aligned. Sending stores the non-empty
 * addresses and the domain-whitelist toggle on the sign-up view model, then advances the
 * coordinator; skipping only advances.
 */
package app.signup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelor.android.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import app.login.RegistrationBaseController;

import app.resources.ResourceIds;

import app.analytics.ScreenType;
import kotlin.jvm.functions.Function0;

public final class InviteOrgMembersController extends RegistrationBaseController implements InviteMemberAdapter.InviteMemberDelegate {

    /**
     * Resolved on first use, so the coordinator is looked up from the login coordinator only when
     * a button first needs it.
     */
    private final Lazy viewModel = LazyKt.lazy(new Function0<SignUpCoordinator>() {
        @Override
        public final SignUpCoordinator invoke() {
            return getLoginCoordinator().getSignUpCoordinator();
        }
    });
    /**
     * Starts with three blank slots, which is why three empty email rows show on first display.
     */
    private final List<String> emails = CollectionsKt.mutableListOf(new String[]{"", "", ""});
    private InviteMemberAdapter adapter;

    public InviteOrgMembersController(Bundle bundle) {
        super(bundle);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP_INVITE_MEMBERS;
    }

    @Override
    public Map<String, String> getScreenParams() {
        return MapsKt.mapOf(TuplesKt.to("sign_up_source", getSignUpViewModel().getSignUpFlow().getSourceName()));
    }

    @Override
    public void onEmailChanged(String email, int position) {
        // Relies on position being the index handed to the row by buildItems, so it addresses the
        // matching slot of this list.
        emails.set(position, email);
    }

    @Override
    public void onMoreClick() {
        // Adds three more blank slots and rebuilds every row; from the initial three this gives
        // six email rows plus the trailing row. The adapter is only assigned in onCreateView, so
        // this relies on the view having been created.
        emails.addAll(CollectionsKt.listOf(new String[]{"", "", ""}));
        adapter.submitList(buildItems());
    }

    private final SignUpCoordinator getViewModel() {
        return (SignUpCoordinator) viewModel.getValue();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View view = inflater.inflate(R.layout.controller_signup_inviteorgmembers, container, false);
        ((Button) view.findViewById(ResourceIds.sendInvitesButton)).setOnClickListener(v -> onSendClicked(this, v));
        ((Button) view.findViewById(ResourceIds.skipButton)).setOnClickListener(v -> onSkipClicked(this, v));
        // A null domain hides the whitelist button and attaches no toggle listener, so its
        // selected state is left untouched for sendInvites.
        String domain = getSignUpViewModel().extractDomain();
        Button whitelistDomain = (Button) view.findViewById(ResourceIds.whitelistDomainButton);
        whitelistDomain.setVisibility(domain == null ? View.GONE : View.VISIBLE);
        if (domain != null) {
            whitelistDomain.setText(view.getContext().getString(R.string.action_domain_whitelist, new Object[]{domain}));
            whitelistDomain.setOnClickListener(v -> onToggleSelected(v));
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ResourceIds.inviteList);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new InviteMemberAdapter(this);
        // Rebuilt from the field each time the view is created, so addresses typed before a view
        // recreation reappear.
        adapter.submitList(buildItems());
        recyclerView.setAdapter(adapter);
        return view;
    }

    private static final void onSendClicked(InviteOrgMembersController controller, View view) {
        controller.sendInvites();
    }

    private static final void onSkipClicked(InviteOrgMembersController controller, View view) {
        controller.skipInvites();
    }

    private static final void onToggleSelected(View button) {
        // The selected flag itself is the toggle state, read back in sendInvites.
        button.setSelected(!button.isSelected());
    }

    private final List<InviteMemberItem> buildItems() {
        Iterable<String> iterable = emails;
        // Each email becomes an EmailItem carrying its index; for emails ["first", "", ""] this
        // yields items at 0, 1 and 2 and then the MoreItem, four rows in all. The overflow check
        // only matters past Integer.MAX_VALUE entries.
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        int index = 0;
        for (String email : iterable) {
            int i = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            arrayList.add(new InviteMemberItem.EmailItem(email, index));
            index = i;
        }
        List<InviteMemberItem> mutableEmails = CollectionsKt.toMutableList(arrayList);
        // trailing item that lets the user add more email fields
        mutableEmails.add(new InviteMemberItem.MoreItem());
        return mutableEmails;
    }

    private final void sendInvites() {
        Iterable<String> iterable = emails;
        Collection result = new ArrayList();
        // Blank slots are dropped, so ["first", "", ""] sends a single address and an all-blank
        // list sends an empty list.
        for (Object element : iterable) {
            if (!TextUtils.isEmpty((String) element)) {
                result.add(element);
            }
        }
        List<String> filledEmails = (List) result;
        // Defaults to false when the view or the button is gone.
        boolean useDomainWhitelist = false;
        View view = getView();
        if (view != null) {
            Button button = (Button) view.findViewById(ResourceIds.whitelistDomainButton);
            if (button != null) {
                useDomainWhitelist = button.isSelected();
            }
        }
        // Both values are stored before advance so the next step sees them.
        getSignUpViewModel().setOrgRoles(filledEmails);
        getSignUpViewModel().setSkipVerification(useDomainWhitelist);
        getViewModel().advance();
    }

    private final void skipInvites() {
        // Leaves the roles and verification flag on the view model as they were.
        getViewModel().advance();
    }
}
