/*
 * Holds the state of a sign-up, invitation and account-activation flow shared across screens, and
 * sends the server calls those screens need. The API, session store, remote flags and file
 * uploader are resolved lazily from the root Koin scope on first use. Each request callback writes
 * its outcome into fields and then notifies a matching WeakObserverList or LiveEvent, so screens
 * should read those fields only after the notification. Submitting with an activation token may
 * first upload a profile picture; the uploader's shared results stream reports back, the result is
 * matched by pendingUploadId, and only then is the authorization request sent. The two observers
 * added in the constructor are removed in onCleared.
 */
package app.signup;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.StandardResponseCallback;
import app.api.ThreadsAPI;
import app.cache.ModelCache;
import app.core.FeatureFlag;
import app.core.FileUploader;
import app.core.ObserverExtensionsKt;
import app.core.RemoteFeatureFlags;
import app.core.WeakObserverList;
import app.events.LiveEvent;
import app.flow.ThreadAudienceViewModel;

import accounts.persistence.AuthService;

import com.zentelor.android.accounts.AuthorizationResponse;
import com.zentelor.android.data.models.AccountActionResponse;
import com.zentelor.android.data.models.ActivationDetailsResponse;
import com.zentelor.android.data.models.ContentTaskKt;
import com.zentelor.android.data.models.CreateGroupResponse;
import com.zentelor.android.data.models.EmailVerificationResponse;
import com.zentelor.android.data.models.File;
import com.zentelor.android.data.models.FileType;
import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.GroupPrivacy;
import com.zentelor.android.data.models.IdentityProvider;
import com.zentelor.android.data.models.InvitationDetails;
import com.zentelor.android.data.models.InvitationDetailsResponse;
import com.zentelor.android.data.models.Org;
import com.zentelor.android.data.models.PendingAttachmentKt;
import com.zentelor.android.data.models.SignInOptionsResponse;
import com.zentelor.android.data.models.TokenVerificationResponse;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public final class OnboardingViewModel extends ViewModel implements KoinComponent {
    /**
     * SYNCHRONIZED lazy: the first getApi() call from any thread resolves ThreadsAPI from the root
     * scope once, and later calls return that same instance. The three delegates below work the
     * same way.
     */
    private final Lazy api = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
            () -> getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), null, null));
    private final Lazy sessionStore = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
            () -> getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AuthService.class), null, null));
    private final Lazy featureFlags = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
            () -> getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RemoteFeatureFlags.class), null, null));
    private final Lazy uploader = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
            () -> getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(FileUploader.class), null, null));
    /**
     * Read from ENABLE_SIGN_UP at construction, defaulting to false. Flag refreshes update it only
     * when it started out false, because only then is the refresh observer registered.
     */
    private boolean signUpEnabled;

    private String domain;
    private Org ssoOrg;
    private boolean emailVerified;
    private boolean organizationSelected;
    private IdentityProvider identityProvider;
    /**
     * Filled from the email verification response in submit's non-token path.
     */
    private String uuid;
    private List<Org> joinableOrgs;
    private List<Org> autoJoinOrgs;
    private boolean onboardingComplete;
    private List<String> roles;
    private boolean skipVerification;
    private String organizationDomain;
    private String invitationCode;
    private InvitationLink invitationLink;
    private String invitationEmail;
    private InvitationDetails invitationDetails;
    private String groupUid;
    /**
     * Id of the one upload this model is waiting for. handleUploadResult ignores results with any
     * other id, and it clears this after a match so a repeated event is ignored too.
     */
    private String pendingUploadId;
    /**
     * Activation token. When it is set, submit takes the activation path instead of sending an
     * email verification code.
     */
    private String token;
    /**
     * Set by verifyToken, which stores the verified token, or by checkAccountAction. submit passes
     * it to sendEmailVerificationCode.
     */
    private String code;
    private String organizationName;
    /**
     * Uid of the uploaded profile picture. Once it is set, submit skips the upload and authorizes
     * at once.
     */
    private String fileUid;
    private String profilePicPath;
    private List<String> scopes;
    private boolean activated;
    /**
     * Stores the inverse of canCreateOrg; see setCanCreateOrg.
     */
    private boolean anyOrgDisabled;
    private final MutableLiveData<Boolean> profilePictureUploaded = new MutableLiveData<>();
    /**
     * activationLoaded and ssoRequired are both fed by activateAccount's callback, which fires at
     * most one of them per response.
     */
    private final WeakObserverList<Boolean> activationLoaded = new WeakObserverList<>();
    private final WeakObserverList<Unit> ssoRequired = new WeakObserverList<>();
    private final WeakObserverList<Boolean> inviteAccepted = new WeakObserverList<>();
    private final WeakObserverList<Boolean> groupCreated = new WeakObserverList<>();
    private final WeakObserverList<Boolean> invitationLoaded = new WeakObserverList<>();
    private final WeakObserverList<Boolean> tokenVerified = new WeakObserverList<>();
    private final WeakObserverList<Boolean> signUpEmailSent = new WeakObserverList<>();
    private final WeakObserverList<Boolean> signInOptionsLoaded = new WeakObserverList<>();
    private final WeakObserverList<Boolean> accountActionDone = new WeakObserverList<>();
    private final WeakObserverList<Boolean> orgJoined = new WeakObserverList<>();
    private MutableLiveData<String> email = new MutableLiveData<>();
    /**
     * The password and both name fields start as empty strings, so requestAuthorization sends ""
     * for any of them that no setter has filled.
     */
    private String password = "";
    private String firstName = "";
    private String lastName = "";
    /**
     * Carries the activate call's result from requestAuthorization to whichever screen observes
     * getAuthResults.
     */
    private final LiveEvent<Result<AuthorizationResponse>> authorizationResults = new LiveEvent<>();
    private String region = "";
    /**
     * Starts as the plain sign-up flow. It switches when an invitation email or link is set, and
     * no code here switches it back.
     */
    private ThreadAudienceViewModel signUpFlow = ThreadAudienceViewModel.VANILLA_SIGN_UP_FLOW;

    public final void setInvitationDetails(InvitationDetails value) {
        this.invitationDetails = value;
    }

    public final InvitationDetails getInvitationDetails() {
        return this.invitationDetails;
    }

    /**
     * Marks the flow as an email invitation even when value is null, so clearing the email does
     * not restore the plain flow.
     */
    public final void setInvitationEmail(String value) {
        this.invitationEmail = value;
        this.signUpFlow = ThreadAudienceViewModel.EMAIL_INVITATION;
    }

    public final String getInvitationEmail() {
        return this.invitationEmail;
    }

    /**
     * Same as the email setter: the flow follows whichever invitation setter ran last.
     */
    public final void setInvitationLink(InvitationLink value) {
        this.invitationLink = value;
        this.signUpFlow = ThreadAudienceViewModel.INVITATION_LINK;
    }

    /**
     * Both parts are needed to build a link. If either is null the link is cleared, but the flow
     * still becomes INVITATION_LINK through the other overload.
     */
    public final void setInvitationLink(String uid, String hash) {
        if (uid != null && hash != null) {
            setInvitationLink(new InvitationLink(uid, hash));
        } else {
            setInvitationLink((InvitationLink) null);
        }
    }

    public final InvitationLink getInvitationLink() {
        return this.invitationLink;
    }

    public final IdentityProvider getIdentityProvider() {
        return this.identityProvider;
    }

    public final void setIdentityProvider(IdentityProvider provider) {
        this.identityProvider = provider;
    }

    public OnboardingViewModel() {
        // Default false means a missing or unloaded flag leaves sign-up disabled.
        signUpEnabled = getFeatureFlags().isEnabled(FeatureFlag.ENABLE_SIGN_UP, false);

        // Re-check the flag when remote flags refresh, as long as sign-up is still disabled
        if (!signUpEnabled) {
            // The observer is keyed by this, which lets onCleared remove it by the same key.
            getFeatureFlags().getRefreshObservers().addObserver(this, unit -> onSignUpEnabledChanged(this, unit));
        }

        // Observe file uploads
        getUploader().getResults().addObserver(this, uploadResult -> onUploadEvent(this, uploadResult));
    }

    /**
     * Without a token this does nothing. fileUid is null when no picture was uploaded or the
     * upload failed, and the current time in milliseconds goes with the request. The result is
     * handed to authorizationResults unchanged, success or not.
     */
    private void requestAuthorization() {
        String invitationToken = token;
        if (invitationToken == null) return;
        getApi().activate(invitationToken, password, firstName, lastName,
                        fileUid, organizationName, scopes, System.currentTimeMillis())
                .enqueue(new BaseResponseCallback<AuthorizationResponse>() {
                    @Override
                    public void onResult(Result<AuthorizationResponse> result) {
                        getAuthResults().setValue(result);
                    }
                });
    }

    private AuthService getSessionStore() {
        return (AuthService) this.sessionStore.getValue();
    }

    private ThreadsAPI getApi() {
        return (ThreadsAPI) this.api.getValue();
    }

    private FileUploader getUploader() {
        return (FileUploader) this.uploader.getValue();
    }

    private RemoteFeatureFlags getFeatureFlags() {
        return (RemoteFeatureFlags) this.featureFlags.getValue();
    }

    /**
     * Runs for every upload result on the shared stream and acts only on the one whose id matches
     * pendingUploadId. profilePictureUploaded becomes true only for a Success that carries a file.
     * Authorization then continues whatever the upload outcome, so a failed picture upload still
     * lets activation go ahead without a picture.
     */
    private final void handleUploadResult(FileUploader.UploadResult uploadResult) {
        if (Intrinsics.areEqual(uploadResult.getUploadId(), this.pendingUploadId)) {
            File file = null;
            if (uploadResult.getResult() instanceof Result.Success) {
                file = (File) ((Result.Success) uploadResult.getResult()).getValue();
                if (file != null) {
                    setFileUid(file.getUid());
                }
            }
            this.profilePictureUploaded.setValue(file != null);
            // uploadProfilePicture can start an upload before any token is known. In that case the
            // picture uid is stored, but nothing is authorized.
            if (this.token != null) {
                requestAuthorization();
            }
            this.pendingUploadId = null;
        }
    }

    public final void setToken(String str) {
        this.token = str;
    }

    public final String getToken() {
        return this.token;
    }

    public final List<Org> getJoinableOrgs() {
        return this.joinableOrgs;
    }

    public final void setJoinableOrgs(List<Org> list) {
        this.joinableOrgs = list;
    }

    public final List<Org> getAutoJoinOrgs() {
        return this.autoJoinOrgs;
    }

    public final void setAutoJoinOrgs(List<Org> list) {
        this.autoJoinOrgs = list;
    }

    public final void setOrgRoles(List<String> roles) {
        this.roles = roles;
    }

    public final List<String> getRoles() {
        return this.roles;
    }

    /**
     * Puts the group into the shared GroupCache before recording its uid, so other screens can
     * look the group up by groupUid.
     */
    public final void saveGroup(Group group) {
        ModelCache.GroupCache.instance.putModels(CollectionsKt.listOf(group));
        this.groupUid = group.getUid();
    }

    public final String getGroupUid() {
        return this.groupUid;
    }

    public final void setSkipVerification(boolean skip) {
        this.skipVerification = skip;
    }

    public final boolean isSkipVerification() {
        return this.skipVerification;
    }

    /**
     * On a Success with at least one identity provider, keeps the first provider and records the
     * domain. The notification reports whether identityProvider is non-null, and the field is
     * never cleared here, so a provider found by an earlier call still yields true after a later
     * failed lookup.
     */
    public final void lookupSignInOptions(final String domain) {
        getApi().getSignUpOptions(null, domain).enqueue(new BaseResponseCallback<SignInOptionsResponse>() {
            @Override
            public void onResult(Result<SignInOptionsResponse> result) {
                Collection identityProviders;
                if (result instanceof Result.Success) {
                    Result.Success success2 = (Result.Success) result;
                    SignInOptionsResponse signInOptionsResponse = (SignInOptionsResponse) success2.getValue();
                    boolean hasProviders = false;
                    if (signInOptionsResponse != null && (identityProviders = signInOptionsResponse.getIdentityProviders()) != null && !identityProviders.isEmpty()) {
                        hasProviders = true;
                    }
                    if (hasProviders) {
                        setIdentityProvider(CollectionsKt.first(((SignInOptionsResponse) success2.getValue()).getIdentityProviders()));
                        OnboardingViewModel.this.setDomain(domain);
                    }
                }
                getSignInOptionsLoaded().notifyObservers(getIdentityProvider() != null);
            }
        });
    }

    /**
     * On Success the code is replaced with the response's code, or null when there is no body. On
     * any other result the code is left as it was, and observers receive false.
     */
    public final void checkAccountAction() {
        getApi().getAccountAction(getCurrentEmail()).enqueue(new BaseResponseCallback<AccountActionResponse>() {
            @Override
            public void onResult(Result<AccountActionResponse> result) {
                boolean success = result instanceof Result.Success;
                if (success) {
                    AccountActionResponse response = (AccountActionResponse) ((Result.Success) result).getValue();
                    OnboardingViewModel.this.setCode(response == null ? null : response.getCode());
                }
                getAccountActionDone().notifyObservers(success);
            }
        });
    }

    public final void setActivated(boolean activated) {
        this.activated = activated;
    }

    public final boolean isActivated() {
        return this.activated;
    }

    /**
     * Creates a private group. A Success notifies true even when the body has no group, and then
     * groupUid keeps its earlier value. Error and Failure notify false; any other Result type
     * notifies nothing.
     */
    public final void createGroup(String name) {
        getApi().createGroup(null, name, GroupPrivacy.PRIVATE, null, false, null).enqueue(new BaseResponseCallback<CreateGroupResponse>() {
            @Override
            public void onResult(Result<CreateGroupResponse> result) {
                if (result instanceof Result.Success) {
                    CreateGroupResponse createGroupResponse = (CreateGroupResponse) ((Result.Success) result).getValue();
                    if (createGroupResponse != null) {
                        Group group = createGroupResponse.getGroup();
                        if (group != null) {
                            OnboardingViewModel.this.saveGroup(group);
                        }
                    }
                    getGroupCreated().notifyObservers(true);
                    return;
                }
                if ((result instanceof Result.Error) || (result instanceof Result.Failure)) {
                    getGroupCreated().notifyObservers(false);
                }
            }
        });
    }

    public final void setEmail(String value) {
        this.email.setValue(value);
    }

    /**
     * Returns "" rather than null when no email has been set, so callers such as extractDomain and
     * the API calls never receive null.
     */
    public final String getCurrentEmail() {
        String value = this.email.getValue();
        return value == null ? "" : value;
    }

    /**
     * Does nothing when the session store has no user id. A Success notifies true and an Error
     * notifies false, but a Failure notifies nothing, so observers may wait without an answer.
     */
    public final void submitWorkspace() {
        final String userId = getSessionStore().getUserId();
        if (userId != null) {
            getApi().createOrg(getRegion(), userId, getInvitationCode(), getOrganizationDomain(), isSkipVerification(), getRoles()).enqueue(new StandardResponseCallback() {
                @Override
                public void onResult(Result<Unit> result) {
                    if (result instanceof Result.Success) {
                        getInviteAccepted().notifyObservers(true);
                    } else if (result instanceof Result.Error) {
                        getInviteAccepted().notifyObservers(false);
                    }
                }
            });
        }
    }

    public final MutableLiveData<String> getEmailLiveData() {
        return this.email;
    }

    public final void setUuid(String str) {
        this.uuid = str;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final String extractDomain() {
        List parts = StringsKt.split(getCurrentEmail(), new String[]{"@"}, false, 0);
        if (parts.size() > 1) {
            return (String) parts.get(1);
        }
        return null;
    }

    public final void setFirstName(String str) {
        this.firstName = str;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final void setLastName(String str) {
        this.lastName = str;
    }

    public final void setPassword(String str) {
        this.password = str;
    }

    public final void setFileUid(String str) {
        this.fileUid = str;
    }

    public final void setProfilePicPath(String path) {
        this.profilePicPath = path;
    }

    public final void setOrganizationName(String name) {
        this.organizationName = name;
    }

    public final void setOrganizationDomain(String organizationDomain) {
        this.organizationDomain = organizationDomain;
    }

    public final String getOrganizationDomain() {
        return this.organizationDomain;
    }

    public final String getInvitationCode() {
        return this.invitationCode;
    }

    public final void setRegion(String region) {
        this.region = region;
    }

    public final String getRegion() {
        return this.region;
    }

    public final void setScopes(List<String> scopes) {
        this.scopes = scopes;
    }

    /**
     * Needs an invitation link or an invitation email; with neither it returns without notifying
     * anyone.
     */
    public final void fetchInvitationDetails() {
        if (getInvitationLink() == null && getInvitationEmail() == null) {
            return;
        }
        ThreadsAPI api = getApi();
        InvitationLink invitationLink = getInvitationLink();
        String uid = invitationLink != null ? invitationLink.getUid() : null;
        String hash = invitationLink != null ? invitationLink.getHash() : null;
        // Sends the link's uid and hash (both null for an email invitation), the email and the
        // required thread fields.
        api.getInvitationDetails(uid, hash, getInvitationEmail(), com.zentelor.android.data.models.ThreadField.Companion.getRequiredFields(), null).enqueue(new BaseResponseCallback<InvitationDetailsResponse>() {
            @Override
            public void onResult(Result<InvitationDetailsResponse> result) {
                if (result instanceof Result.Success) {
                    InvitationDetailsResponse invitationDetailsResponse = (InvitationDetailsResponse) ((Result.Success) result).getValue();
                    if (invitationDetailsResponse != null) {
                        // Precedence: a space invitation wins, then an org invitation, then
                        // chained invitations, which need both an inviting user and at least one
                        // chained entry.
                        if (invitationDetailsResponse.getSpaceInvitation() != null) {
                            setInvitationDetails(invitationDetailsResponse.getSpaceInvitation());
                        } else if (invitationDetailsResponse.getOrgInvitation() != null) {
                            setInvitationDetails(invitationDetailsResponse.getOrgInvitation());
                        } else if (invitationDetailsResponse.getInvitingUser() != null && invitationDetailsResponse.getChainedInvitations() != null && invitationDetailsResponse.getChainedInvitations().size() >= 1) {
                            setInvitationDetails(new InvitationDetails.ChainedInvitations(invitationDetailsResponse.getInvitingUser(), invitationDetailsResponse.getChainedInvitations()));
                        }
                    }
                }
                // Reports whether invitationDetails is set, which may also come from an earlier
                // call or from setInvitationDetails.
                getInvitationLoaded().notifyObservers(getInvitationDetails() != null);
            }
        });
    }

    public final void setEmailVerified(boolean verified) {
        this.emailVerified = verified;
    }

    public final boolean isEmailVerified() {
        return this.emailVerified;
    }

    public final void setOrganizationSelected(boolean selected) {
        this.organizationSelected = selected;
    }

    public final boolean isOrganizationSelected() {
        return this.organizationSelected;
    }

    public final void setOnboardingComplete(boolean complete) {
        this.onboardingComplete = complete;
    }

    public final boolean isOnboardingComplete() {
        return this.onboardingComplete;
    }

    /**
     * True when sign-up is enabled or any flow input is present: a verification code, an
     * activation token, an invitation email or link, or an identity provider.
     */
    public final boolean hasPendingAction() {
        return this.signUpEnabled || this.code != null || this.token != null || this.invitationEmail != null || this.invitationLink != null || this.identityProvider != null;
    }

    /**
     * Each refresh overwrites the field with the current flag value, so sign-up can also switch
     * back to disabled while this observer stays registered.
     */
    private static final void onSignUpEnabledChanged(OnboardingViewModel onboardingViewModel, Unit unit) {
        onboardingViewModel.signUpEnabled = onboardingViewModel.getFeatureFlags().isEnabled(FeatureFlag.ENABLE_SIGN_UP, false);
    }

    private static final void onUploadEvent(OnboardingViewModel onboardingViewModel, FileUploader.UploadResult uploadResult) {
        onboardingViewModel.handleUploadResult(uploadResult);
    }

    /**
     * Has two paths. With a token, it uploads the chosen profile picture first when none is
     * uploaded yet, or otherwise authorizes at once. Without a token, it asks the server to send
     * an email verification code.
     */
    public final void submit() {
        final String invitationToken = this.token;
        if (invitationToken != null) {
            String profilePic;
            if (this.fileUid == null && (profilePic = this.profilePicPath) != null) {
                // A fresh random id ties the upload result that comes back later to this request.
                final String uploadId = UUID.randomUUID().toString();
                this.pendingUploadId = uploadId;
                FileUploader fileUploader = getUploader();
                Enum fileMimeType = PendingAttachmentKt.getMimeType(profilePic);
                // The MIME type is sent as text, or "" when none can be found for the path. The
                // token goes with the upload.
                fileUploader.uploadFile(uploadId, profilePic, fileMimeType == null ? "" : fileMimeType.toString(), FileType.PROFILE_PIC_CROPPED, invitationToken);
                // Returning here defers authorization to handleUploadResult, which calls
                // requestAuthorization once the matching upload result arrives.
                return;
            }
            requestAuthorization();
            return;
        }
        ThreadsAPI api = getApi();
        String currentEmail = getCurrentEmail();
        String verificationCode = this.code;
        InvitationLink invitationLink = getInvitationLink();
        String uid = invitationLink == null ? null : invitationLink.getUid();
        String hash = invitationLink != null ? invitationLink.getHash() : null;
        // Sends the current email, any verification code and the link parts. On Success only uuid
        // is stored; no observer is notified on any outcome.
        api.sendEmailVerificationCode(currentEmail, verificationCode, uid, hash).enqueue(new BaseResponseCallback<EmailVerificationResponse>() {
            @Override
            public void onResult(Result<EmailVerificationResponse> result) {
                if (result instanceof Result.Success) {
                    EmailVerificationResponse response = (EmailVerificationResponse) ((Result.Success) result).getValue();
                    setUuid(response == null ? null : response.getUuid());
                }
            }
        });
    }

    public final LiveEvent<Result<AuthorizationResponse>> getAuthResults() {
        return this.authorizationResults;
    }

    public final boolean hasSelectedOrg() {
        return this.ssoOrg != null;
    }

    public final void setSsoOrg(Org org) {
        this.ssoOrg = org;
    }

    public final Org getSelectedOrg() {
        return this.ssoOrg;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getCode() {
        return this.code;
    }

    public final void setDomain(String domain) {
        this.domain = domain;
    }

    public final String getDomain() {
        return this.domain;
    }

    public final ThreadAudienceViewModel getSignUpFlow() {
        return this.signUpFlow;
    }

    /**
     * The token is stored before the request, so a later submit takes the activation path even if
     * this lookup fails.
     */
    public final void activateAccount(String token) {
        this.token = token;
        getApi().getActivationDetails(token).enqueue(new BaseResponseCallback<ActivationDetailsResponse>() {
            @Override
            public void onResult(Result<ActivationDetailsResponse> result) {
                if (result instanceof Result.Success) {
                    Result.Success<ActivationDetailsResponse> success = (Result.Success<ActivationDetailsResponse>) result;
                    if (success.getValue() != null) {
                        ActivationDetailsResponse response = success.getValue();
                        // canCreateOrg is stored inverted, as anyOrgDisabled.
                        setCanCreateOrg(response.getCanCreateOrg());
                        setJoinableOrgs(response.getJoinableOrgs());
                        setAutoJoinOrgs(response.getAutoJoinOrgs());
                        // Marked first: the email screen locks the email it is given while activated.
                        setActivated(true);
                        setEmail(String.valueOf(response.getEmail()));
                        if (response.getFirstName() != null) {
                            setFirstName(response.getFirstName());
                        }
                        if (response.getLastName() != null) {
                            setLastName(response.getLastName());
                        }
                        setSsoOrg(response.getSsoOrg());
                        // When the account belongs to an SSO org, ssoRequired is fired instead of
                        // activationLoaded, so screens get exactly one of the two signals.
                        if (hasSelectedOrg()) {
                            ObserverExtensionsKt.notifyObservers(getSsoRequired());
                            return;
                        }
                        getActivationLoaded().notifyObservers(true);
                        return;
                    }
                }
                // A success with no body, or a Failure, notifies no one.
                if (result instanceof Result.Error) {
                    getActivationLoaded().notifyObservers(false);
                }
            }
        });
    }

    /**
     * Starts an upload with whatever token is current, which may be null. The matching result is
     * handled by handleUploadResult, which authorizes only if a token is set by then.
     */
    public final void uploadProfilePicture(String filePath) {
        String uploadId = UUID.randomUUID().toString();
        this.pendingUploadId = uploadId;
        FileUploader fileUploader = getUploader();
        Enum fileMimeType = PendingAttachmentKt.getMimeType(filePath);
        fileUploader.uploadFile(uploadId, filePath, fileMimeType == null ? "" : fileMimeType.toString(), FileType.PROFILE_PIC_CROPPED, this.token);
    }

    /**
     * The token counts as valid only for a Success whose body exists and reports it valid. A valid
     * token is stored as the code, which submit later sends with the verification request.
     */
    public final void verifyToken(final String token) {
        getApi().verifySilkSignUpFlowToken(token).enqueue(new BaseResponseCallback<TokenVerificationResponse>() {
            @Override
            public void onResult(Result<TokenVerificationResponse> result) {
                boolean valid = true;
                if (result instanceof Result.Success) {
                    TokenVerificationResponse response = (TokenVerificationResponse) ((Result.Success) result).getValue();
                    if (response == null || !response.isTokenValid()) {
                        valid = false;
                    }
                } else {
                    valid = false;
                }
                if (valid) {
                    OnboardingViewModel.this.setCode(token);
                }
                getTokenVerified().notifyObservers(valid);
            }
        });
    }

    /**
     * Sends a fresh random id along with the current email, and notifies whether the result was a
     * Success.
     */
    public final void requestSignUpEmail() {
        getApi().signUpForWaitlist(ContentTaskKt.randomUUID(), getCurrentEmail()).enqueue(new StandardResponseCallback() {
            @Override
            public void onResult(Result<Unit> result) {
                getSignUpEmailSent().notifyObservers(result instanceof Result.Success);
            }
        });
    }

    /**
     * For example, canCreateOrg false makes isAnyOrgDisabled true.
     */
    public final void setCanCreateOrg(boolean canCreateOrg) {
        this.anyOrgDisabled = !canCreateOrg;
    }

    public final boolean isAnyOrgDisabled() {
        return this.anyOrgDisabled;
    }

    /**
     * Reads the session store on each call; the value is not kept in this model.
     */
    public final String getUserId() {
        return getSessionStore().getUserId();
    }

    public final MutableLiveData<Boolean> getProfilePictureUploaded() {
        return this.profilePictureUploaded;
    }

    public final WeakObserverList<Boolean> getActivationLoaded() {
        return this.activationLoaded;
    }

    public final WeakObserverList<Boolean> getAccountActionDone() {
        return this.accountActionDone;
    }

    public final WeakObserverList<Boolean> getGroupCreated() {
        return this.groupCreated;
    }

    public final WeakObserverList<Boolean> getInvitationLoaded() {
        return this.invitationLoaded;
    }

    public final WeakObserverList<Boolean> getInviteAccepted() {
        return this.inviteAccepted;
    }

    public final WeakObserverList<Boolean> getOrgJoined() {
        return this.orgJoined;
    }

    public final WeakObserverList<Unit> getSsoRequired() {
        return this.ssoRequired;
    }

    public final WeakObserverList<Boolean> getSignInOptionsLoaded() {
        return this.signInOptionsLoaded;
    }

    public final WeakObserverList<Boolean> getTokenVerified() {
        return this.tokenVerified;
    }

    public final WeakObserverList<Boolean> getSignUpEmailSent() {
        return this.signUpEmailSent;
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    /**
     * Removes the two observers registered under this. The flags observer is registered only when
     * sign-up was disabled at construction, so removing it may find nothing.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        getFeatureFlags().getRefreshObservers().removeObserver(this);
        getUploader().getResults().removeObserver(this);
    }

    /**
     * Immutable pair of an invitation's uid and hash, passed to getInvitationDetails and
     * sendEmailVerificationCode. Both parts are non-null when it is built through the two-string
     * setter.
     */
    public static final class InvitationLink {
        private final String uid;
        private final String hash;

        public InvitationLink(String uid, String hash) {
            this.uid = uid;
            this.hash = hash;
        }

        public final String getHash() {
            return hash;
        }

        public final String getUid() {
            return uid;
        }
    }
}
