/*
 * Builds the list of rows for the account email settings screen from the current viewer and
 * republishes it whenever the viewer changes. The constructor resolves a ViewerRepository from
 * Koin on first use, subscribes to its update signal and builds the first list, so getItems holds
 * a value from the start. Each rebuild creates a fresh list with three sections: a primary-email
 * section with a picker, an add-email section, and then every email, verified ones before
 * unverified ones.
 */
package app.account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.cache.ViewerRepository;

import com.zentelor.android.R;
import com.zentelor.android.data.models.User;
import com.zentelor.android.data.models.UserEmail;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * View model that handles viewing all emails and adding new emails
 */
public final class AccountEmailsViewModel extends ViewModel implements KoinComponent {
    /**
     * The current items the user can see
     */
    private final MutableLiveData<List<EmailListItem>> items = new MutableLiveData<>();

    /**
     * Resolved once, on the first getUserStore call, through UserStoreInitializer; SYNCHRONIZED
     * mode makes concurrent first calls share one instance.
     */
    private final Lazy userStoreLazy;

    public AccountEmailsViewModel() {
        this.userStoreLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new UserStoreInitializer(this, null, null));
        AccountEmailsViewModel this_ = this;
        // The view model itself is the observer owner. Each update throws away the previous list
        // and rebuilds it from scratch, ignoring the user value passed in and reading the viewer
        // from the store instead.
        this.getUserStore().getUpdates().addObserver(this, user -> onUserChanged(this_, user));
        this.rebuildItems();
    }

    /**
     * Must run where LiveData.setValue is allowed, which is the main thread. Example: with primary
     * email a, verified emails a and b, and unverified email c, the result is the primary title, a
     * picker over [a, b] with a selected, the add-email title, the add-email row, the all-emails
     * title, then a (primary, verified), b and c.
     */
    private final void rebuildItems() {
        boolean hasPrimaryEmail;
        ArrayList<EmailListItem> newItems = new ArrayList<>();
        newItems.add(new EmailListItem.TitleItem(R.string.settings_account_emails_primary_email, R.string.settings_account_emails_primary_email_description));
        User viewer = this.getUserStore().getViewer();
        String viewerEmail = viewer != null ? viewer.getEmail() : null;
        // A missing viewer or email becomes the empty string. That counts as having no primary
        // email and matches no email below.
        String primaryEmail = viewerEmail == null ? "" : viewerEmail;
        ArrayList<EmailListItem.UserEmailItem> verifiedEmails = new ArrayList<EmailListItem.UserEmailItem>();
        if (primaryEmail.length() > 0) {
            hasPrimaryEmail = true;
        } else {
            hasPrimaryEmail = false;
        }
        if (hasPrimaryEmail) {
            // The primary email is always listed first and always marked verified, whatever its
            // entry in the viewer's lists says.
            verifiedEmails.add(new EmailListItem.UserEmailItem(primaryEmail, true, true));
        }
        User user = this.getUserStore().getViewer();
        Iterable<UserEmail> userVerifiedEmails = user != null ? user.getVerifiedEmails() : null;
        if (userVerifiedEmails != null) {
            Collection<EmailListItem.UserEmailItem> otherVerifiedEmails = new ArrayList<EmailListItem.UserEmailItem>();
            for (UserEmail it : userVerifiedEmails) {
                EmailListItem.UserEmailItem result;

                // The viewer's own entry for the primary email is skipped so that it is not listed
                // twice.
                boolean isPrimary = Intrinsics.areEqual(it.getEmail(), primaryEmail);
                if (!isPrimary) {
                    result = new EmailListItem.UserEmailItem(it.getEmail(), false, it.isVerified());
                } else {
                    result = null;
                }
                if (result == null) continue;
                otherVerifiedEmails.add(result);
            }
            verifiedEmails.addAll(otherVerifiedEmails);
        }
        // The picker offers exactly the emails in the verified list, in the same order, with the
        // primary first.
        ArrayList<String> primaryEmailsList = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(verifiedEmails, 10));
        for (EmailListItem.UserEmailItem item : verifiedEmails) {
            primaryEmailsList.add(item.getEmail());
        }
        newItems.add(new EmailListItem.PrimaryEmailItem(primaryEmail, primaryEmailsList));
        newItems.add(new EmailListItem.TitleItem(R.string.settings_account_emails_add_email, R.string.settings_account_emails_add_email_description));
        newItems.add(new EmailListItem.AddEmailItem());
        newItems.add(new EmailListItem.TitleItem(R.string.settings_account_emails_all, null));
        newItems.addAll(verifiedEmails);
        User user2 = this.getUserStore().getViewer();
        Iterable<UserEmail> unverifiedEmails = user2 != null ? user2.getUnverifiedEmails() : null;
        if (unverifiedEmails != null) {
            for (UserEmail email : unverifiedEmails) {
                // Unverified entries are not filtered; one whose address equals the primary email
                // is flagged as primary.
                boolean isPrimary = Intrinsics.areEqual(email.getEmail(), primaryEmail);
                EmailListItem.UserEmailItem userEmailItem = new EmailListItem.UserEmailItem(email.getEmail(), isPrimary, email.isVerified());
                newItems.add(userEmailItem);
            }
        }
        // Three title rows are always present, so last never sees an empty list. The final row,
        // whatever its type, gets the padding values below before the list is published.
        EmailListItem lastItem = (EmailListItem)CollectionsKt.last(newItems);
        lastItem.setBottomPadding(2);
        lastItem.setTopPadding(1);
        this.items.setValue(newItems);
    }

    private static final void onUserChanged(AccountEmailsViewModel this_, User it) {
        this_.rebuildItems();
    }

    private final ViewerRepository getUserStore() {
        return (ViewerRepository)this.userStoreLazy.getValue();
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final LiveData<List<EmailListItem>> getItems() {
        return this.items;
    }

    /**
     * Koin lookup run by the lazy: fetches the ViewerRepository bound in the root scope with the
     * given qualifier and parameters, both null here.
     */
    public static final class UserStoreInitializer extends Lambda<ViewerRepository> implements Function0<ViewerRepository> {
        final KoinComponent $this_inject;
        final Function0 $parameters;
        final Qualifier $qualifier;

        public UserStoreInitializer(KoinComponent $receiver, Qualifier $qualifier, Function0 $parameters) {
            super(0);
            this.$this_inject = $receiver;
            this.$qualifier = $qualifier;
            this.$parameters = $parameters;
        }

        @Override
        public final ViewerRepository invoke() {
            Koin koin = this.$this_inject.getKoin();
            return (ViewerRepository)koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ViewerRepository.class), this.$qualifier, this.$parameters);
        }
    }
}
