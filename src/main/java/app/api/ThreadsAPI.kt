/*
 * Declares the app's HTTP API as a Retrofit service interface and builds a working implementation
 * of it. Each method maps to one server endpoint. Almost all are POST requests that send their
 * arguments as form fields, and their paths are resolved against a base URL taken from the tier
 * manager. A method only builds a Call: nothing reaches the network until the caller executes or
 * enqueues it, and the reply is then decoded by the converter chain that the companion's create
 * sets up. create must run first. It wires an OkHttp client with the auth interceptor, which also
 * acts as the authenticator, adds a user agent interceptor, and then hands the interface to
 * Retrofit.
 */
package app.api

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

import com.squareup.moshi.Moshi
import com.zentelor.android.accounts.AuthorizationResponse
import com.zentelor.android.accounts.GetAccessTokenResponse
import com.zentelor.android.api.DefaultStandardResponse
import com.zentelor.android.data.models.AccountActionResponse
import com.zentelor.android.data.models.ActivationDetailsResponse
import com.zentelor.android.data.models.ActivationTokenResponse
import com.zentelor.android.data.models.BadgeCounts
import com.zentelor.android.data.models.ContentRevisionDiffPatch
import com.zentelor.android.data.models.ContentType
import com.zentelor.android.data.models.CreateContentResponse
import com.zentelor.android.data.models.CreateGroupResponse
import com.zentelor.android.data.models.DefaultOrgResponse
import com.zentelor.android.data.models.DefaultThreadTemplate
import com.zentelor.android.data.models.DraftResponse
import com.zentelor.android.data.models.EmailVerificationResponse
import com.zentelor.android.data.models.ExpandedThread
import com.zentelor.android.data.models.FeedResponse
import com.zentelor.android.data.models.File
import com.zentelor.android.data.models.FollowUp
import com.zentelor.android.data.models.GateKeeper
import com.zentelor.android.data.models.Group
import com.zentelor.android.data.models.GroupPrivacy
import com.zentelor.android.data.models.InvitationDetailsResponse
import com.zentelor.android.data.models.InvitationShareLinkResponse
import com.zentelor.android.data.models.LogReportsRequest
import com.zentelor.android.data.models.MyRequestItemsResponse
import com.zentelor.android.data.models.Notification
import com.zentelor.android.data.models.NotificationsCounts
import com.zentelor.android.data.models.Org
import com.zentelor.android.data.models.Reaction
import com.zentelor.android.data.models.RecentSearch
import com.zentelor.android.data.models.RequestItem
import com.zentelor.android.data.models.SearchResultResponse
import com.zentelor.android.data.models.SignInOptionsResponse
import com.zentelor.android.data.models.SocketEventResponse
import com.zentelor.android.data.models.ThreadField
import com.zentelor.android.data.models.ThreadTemplate
import com.zentelor.android.data.models.ThreadVersion
import com.zentelor.android.data.models.TokenVerificationResponse
import com.zentelor.android.data.models.TypeResponse
import com.zentelor.android.data.models.User
import com.zentelor.android.data.models.UserList
import com.zentelor.android.data.models.UserPreferences
import com.zentelor.android.data.models.VerifyEmailResponse

import retrofit2.converter.moshi.MoshiConverterFactory
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit

interface ThreadsAPI {
    @GET
    fun fetchUrl(
        @Url url: String
    ): Call<ResponseBody>

    /**
     * The [] suffix is part of the field name and is percent-encoded in the body. For userIDs =
     * ["a", "b"], Retrofit writes userIDs%5B%5D=a&userIDs%5B%5D=b.
     */
    @POST("api/getUsersByID/")
    @FormUrlEncoded
    fun getUsersByID(
        @Field("userIDs[]") userIDs: List<String>
    ): Call<List<User>>

    @POST("api/getAllInteractableUsers/")
    fun getAllInteractableUsers(): Call<List<User>>

    @POST("api/getUserLists")
    fun getUserLists(): Call<List<UserList>>

    @FormUrlEncoded
    @POST("api/getUserListsFromIDs")
    fun getUserListsFromIds(
        @Field("userListIDs[]") userListIds: List<String>
    ): Call<List<UserList>>

    /**
     * The request carries no field naming a user. Anything that tells the server whose data to
     * return can only come from headers added by the client built in create.
     */
    @POST("api/getViewer/")
    fun getViewer(): Call<User>

    @POST("api/getMyGroups/")
    fun getMyGroups(): Call<List<Group>>

    @POST("api/getMyGateKeepers/")
    fun getMyGateKeepers(): Call<GateKeeper>

    @FormUrlEncoded
    @POST("api/getGroupsByID/")
    fun getGroupsById(
        @Field("groupIDs[]") groupIDs: List<String>
    ): Call<List<Group>>

    /**
     * fields defaults to ThreadField.expandedFields, read afresh on each Kotlin call. Kotlin fills
     * defaults in a generated helper before the Retrofit proxy runs, so a Java caller must pass
     * the list itself. The reply is a JSON object, decoded into a map from string keys to
     * ExpandedThread.
     */
    @FormUrlEncoded
    @POST("api/getThreadsByID/")
    fun getThreadsByID(
        @Field("threadIDs[]") threadIDs: List<String>,
        @Field("fields") fields: List<String> = ThreadField.expandedFields
    ): Call<Map<String, ExpandedThread>>

    @FormUrlEncoded
    @POST("api/markAsRead/")
    fun markAsRead(
            @Field("threadID") threadId: String
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/getNavigableType/")
    fun getNavigableType(
        @Field("uid") uid: String
    ): Call<TypeResponse>

    /**
     * orgID is nullable, and a null is dropped from the body rather than sent empty. The two
     * Booleans are always sent, converted to the text true or false.
     */
    @FormUrlEncoded
    @POST("api/getNMostRecentNotifications/")
    fun getNMostRecentNotifications(
            @Field("n") n: Int,
            @Field("unread") unread: Boolean,
            @Field("orgID") orgID: String?,
        @Field("isPersonal") isPersonal: Boolean
    ): Call<List<Notification>>

    @FormUrlEncoded
    @POST("api/getUnseenNotificationsCounts/")
    fun getUnseenNotificationsCounts(
            @Field("orgID") orgID: String
    ): Call<NotificationsCounts>

    /**
     * Defaulted parameters sit between required ones: isFeed comes after orgId, and
     * beforeTimestamp is last. A Kotlin caller that skips any default must therefore name isFeed
     * and beforeTimestamp. Given only n, isFeed and beforeTimestamp, the body omits groupID,
     * userID and orgID, sends isDirect=false and isPersonal=false, and repeats the plain key
     * fields once per entry of ThreadField.requiredFields.
     */
    @FormUrlEncoded
    @POST("api/getFeed/")
    fun getFeed(
        @Field("n") n: Int,
        @Field("groupID") groupId: String? = null,
        @Field("userID") userId: String? = null,
        @Field("orgID") orgId: String? = null,
        @Field("isFeed") isFeed : Boolean,
        @Field("isDirect") isDirect : Boolean = false,
        @Field("isPersonal") isPersonal : Boolean = false,
        @Field("fields") fields: List<String> = ThreadField.requiredFields,
        @Field("beforeTimestamp") beforeTimestamp: String
    ): Call<FeedResponse>

    @Multipart
    @POST("upload")
    fun uploadFile(
        @Part file: MultipartBody.Part,
        @Part uploadType: MultipartBody.Part,
        @Part activationToken: MultipartBody.Part?
    ): Call<File>

    /**
     * The reply is a JSON object decoded into a map from string keys to File, not a list in
     * request order.
     */
    @FormUrlEncoded
    @POST("api/getFilesByID/")
    fun getFilesByID(
        @Field("fileIDs[]") fileIds: List<String>
    ): Call<Map<String, File>>

    /**
     * preferenceValue carries text that the caller has already serialized as JSON. Retrofit does
     * not encode it further; it only percent-encodes the string as a form value.
     */
    @FormUrlEncoded
    @POST("api/setUserPreference")
    fun setUserPreference(
        @Field("preferenceName") preferenceName: String,
        @Field("preferenceValue") preferenceValueJson: String
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/getUserPreferences")
    fun getUserPreferences(
        @Field("preferenceNames[]") preferenceNames: List<String>
    ): Call<UserPreferences>

    @FormUrlEncoded
    @POST("api/updateUserNotificationSetting/")
    fun updateUserNotificationSetting(
            @Field("notificationType") notificationType: String,
            @Field("value") value: String,
            @Field("uid") uid: String
    ): Call<DefaultStandardResponse>

    /**
     * The reply is decoded as a bare String by the converter chain, not as a wrapper object.
     */
    @FormUrlEncoded
    @POST("api/getUserNotificationSetting/")
    fun getUserNotificationSetting(
        @Field("notificationType") notificationType: String,
        @Field("uid") uid: String
    ): Call<String>

    /**
     * Wire names differ from parameter names: pushToken goes out as deviceToken, and deviceId as
     * deviceID.
     */
    @FormUrlEncoded
    @POST("api/addPushToken/")
    fun addPushToken(
            @Field("deviceToken") pushToken: String,
            @Field("deviceID") deviceId: String,
            @Field("payloadVersion") payloadVersion: String,
            @Field("deviceType") deviceType: String
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("auth/sso/magic/")
    fun ssoMagicAuth(
            @Field("ssoLoginToken") ssoLoginToken: String
    ): Call<AuthorizationResponse>

    // Auth

    @FormUrlEncoded
    @POST("auth/magic/")
    fun magicAuth(
        @Field("loginToken") loginToken: String,
        @Field("totpCode") totpCode: String? = null
    ): Call<AuthorizationResponse>

    /**
     * agreedTOSClienttime defaults to System.currentTimeMillis(), which is evaluated on each
     * Kotlin call. It therefore holds the device clock in epoch milliseconds at the moment the
     * request is built. An empty orgIds list puts no orgIDs[] pairs in the body.
     */
    @FormUrlEncoded
    @POST("auth/activate/")
    fun activate(
        @Field("activationToken") activationToken: String,
        @Field("password") password: String,
        @Field("firstName") firstName: String,
        @Field("lastName") lastName: String,
        @Field("picFileID") pictureFileId: String,
        @Field("role") role: String,
        @Field("orgIDs[]") orgIds: List<String>,
        @Field("agreedTOSClienttime") agreedTOSClienttime: Long = System.currentTimeMillis()
    ): Call<AuthorizationResponse>

    /**
     * totpCode defaults to null and is then omitted. A caller can send just email and password, or
     * add the code when it has one.
     */
    @FormUrlEncoded
    @POST("auth/authorize/")
    fun auth(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("totpCode") totpCode: String? = null
    ): Call<AuthorizationResponse>

    /**
     * The request carries no body fields, so anything identifying the caller can only come from
     * headers added by the client built in create.
     */
    @POST("auth/token/")
    fun getAccessToken(): Call<GetAccessTokenResponse>

    @FormUrlEncoded
    @POST("api/sendPasswordResetEmail/")
    fun sendPasswordResetEmail(
            @Field("email") email: String
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/sendPasswordlessLoginEmail")
    fun sendPasswordlessLoginEmail(
        @Field("email") email: String
    ): Call<DefaultStandardResponse>


    @FormUrlEncoded
    @POST("api/deactivateInvitationLink/")
    fun deactivateInvitationLink(
            @Field("objectID") groupId: String,
            @Field("userID") userId: String
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/getInvitationLink/")
    fun getInvitationLink(
            @Field("objectID") groupId: String,
            @Field("userID") userId: String
    ): Call<InvitationShareLinkResponse>

    /**
     * This method posts to getOrCreateInvitationLink, with groupId sent as objectID. objectType
     * defaults to "space", so a Kotlin caller that omits it asks for a link with that type.
     */
    @FormUrlEncoded
    @POST("api/getOrCreateInvitationLink/")
    fun createGroupShareLink(
            @Field("objectID") groupId: String,
            @Field("userID") userId: String,
            @Field("objectType") objectType: String = "space"
    ): Call<InvitationShareLinkResponse>

    /**
     * email is nullable and domain defaults to null. Either is omitted when null, so a request can
     * carry an email, a domain, both, or neither.
     */
    @FormUrlEncoded
    @POST("api/getSignUpOptions")
    fun getSignUpOptions(
        @Field("email") email: String?,
        @Field("domain") domain: String? = null
    ): Call<SignInOptionsResponse>

    @FormUrlEncoded
    @POST("api/getSignInOptions")
    fun getSignInOptions(
        @Field("email") email: String
    ): Call<SignInOptionsResponse>

    @FormUrlEncoded
    @POST("api/verifySilkSignUpFlowToken/")
    fun verifySilkSignUpFlowToken(
        @Field("token") token: String
    ): Call<TokenVerificationResponse>

    /**
     * The parameter verificationCode goes out under the field name code.
     */
    @FormUrlEncoded
    @POST("api/getActivationToken")
    fun getActivationToken(
        @Field("email") email: String,
        @Field("uuid") uuid: String,
        @Field("code") verificationCode: String
    ): Call<ActivationTokenResponse>

    @FormUrlEncoded
    @POST("api/resetPasswordWithToken/")
    fun resetPasswordWithToken(
        @Field("password") password: String,
        @Field("passwordResetToken") passwordResetToken: String
    ): Call<DefaultStandardResponse>

    /**
     * All three identifiers are nullable and omitted when null, so the caller sends whichever of
     * link ID, link hash or invitation ID it holds. threadFields defaults to
     * ThreadField.requiredFields and is sent as repeated threadFields pairs. activationToken is
     * sent only when it is not null.
     */
    @FormUrlEncoded
    @POST("api/getInvitationDetails/")
    fun getInvitationDetails(
        @Field("invitationLinkID") invitationLinkId: String?,
        @Field("invitationLinkHash") invitationLinkHash: String?,
        @Field("invitationID") invitationId: String?,
        @Field("threadFields") threadFields: List<String> = ThreadField.requiredFields,
        @Field("activationToken") activationToken: String? = null
    ): Call<InvitationDetailsResponse>

    @FormUrlEncoded
    @POST("auth/getActivationDetails/")
    fun getActivationDetails(
        @Field("activationToken") activationToken: String
    ): Call<ActivationDetailsResponse>

    @FormUrlEncoded
    @POST("api/signUpForWaitlist")
    fun signUpForWaitlist(
        @Field("uuid") uuid: String,
        @Field("email") email: String
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/acceptInvitation/")
    fun acceptInvitation(
        @Field("invitationID") invitationId: String,
        @Field("activationToken") activationToken: String
    ): Call<DefaultStandardResponse>

    // Content

    @FormUrlEncoded
    @POST("api/createContent/")
    fun addThread(
        @Field("title") title: String,
        @Field("document") content: String,
        @Field("parentType") parentType: ContentType,
        @Field("parentID") parentId: String?,
        @Field("orgID") orgID: String?,
        @Field("isPersonal") isPersonal: Boolean,
        @Field("clientRequestUUID") requestID: String,
        @Field("toIDs[]") toIds: List<String>,
        @Field("toEmails[]") toEmails: List<String>,
        @Field("contentType") contentType: ContentType = ContentType.THREAD
    ): Call<CreateContentResponse>

    /**
     * This method shares the createContent endpoint with addThread but sends only parent, type,
     * document and request UUID, and a null parentID is omitted. A ContentType value becomes text
     * through a registered factory's string converter if one exists; otherwise Retrofit falls back
     * to toString().
     */
    @FormUrlEncoded
    @POST("api/createContent/")
    fun createContent(
            @Field("parentID") parentId: String?,
            @Field("contentType") contentType: ContentType,
            @Field("document") content: String,
            @Field("clientRequestUUID") requestID: String
    ): Call<CreateContentResponse>

    /**
     * This is the four-argument editContent overload; Kotlin picks between the two by argument
     * count. Only this one sends title. clientUpdatedAt carries requestTime exactly as the caller
     * formatted it.
     */
    @FormUrlEncoded
    @POST("api/editContent/")
    fun editContent(
        @Field("uid") threadId: String,
        @Field("title") title: String,
        @Field("document") content: String,
        @Field("clientUpdatedAt") requestTime: String
    ): Call<CreateContentResponse>

    /**
     * This three-argument overload sends no title field, so the body holds only uid, document and
     * clientUpdatedAt.
     */
    @FormUrlEncoded
    @POST("api/editContent")
    fun editContent(
            @Field("uid") commentId: String,
            @Field("document") content: String,
            @Field("clientUpdatedAt") requestTime: String
    ): Call<CreateContentResponse>

    /**
     * audienceUserIDs[] and audienceEmails[] are nullable lists, and both null and empty put no
     * pairs in the body. A non-null existingThreadId is sent as contentID; its null default omits
     * it. orgID comes after two defaulted parameters, so a Kotlin caller that skips contentID or
     * contentType must name the remaining arguments.
     */
    @FormUrlEncoded
    @POST("api/createDraft/")
    fun createThreadDraft(
        @Field("title") title: String?,
        @Field("document") content: String,
        @Field("audienceUserIDs[]") audienceUserIds: List<String>?,
        @Field("audienceEmails[]") audienceEmails: List<String>?,
        @Field("audienceSpaceID") audienceSpaceId: String?,
        @Field("contentID") existingThreadId: String? = null,
        @Field("contentType") contentType: ContentType = ContentType.THREAD,
        @Field("orgID") orgID: String?,
        @Field("isPersonal") isPersonal: Boolean,
        @Field("clientRequestUUID") requestID: String
    ): Call<CreateContentResponse>

    /**
     * This method shares the createDraft endpoint with createThreadDraft but names the parent
     * parentContentID and sends no audience or org fields. A null existingCommentId omits
     * contentID.
     */
    @FormUrlEncoded
    @POST("api/createDraft/")
    fun createDraft(
        @Field("parentContentID") parentId: String?,
        @Field("contentType") contentType: ContentType,
        @Field("document") content: String,
        @Field("contentID") existingCommentId: String?,
        @Field("clientRequestUUID") requestID: String
    ): Call<CreateContentResponse>

    /**
     * Kotlin selects this full overload over the three-argument one below by argument count. The
     * nullable title, audience lists, audienceSpaceID and orgID are each omitted when null.
     */
    @FormUrlEncoded
    @POST("api/editDraft/")
    fun editDraft(
        @Field("draftID") draftId: String,
        @Field("title") title: String?,
        @Field("document") content: String,
        @Field("audienceUserIDs[]") audienceUserIds: List<String>?,
        @Field("audienceEmails[]") audienceEmails: List<String>?,
        @Field("audienceSpaceID") audienceSpaceId: String?,
        @Field("orgID") orgID: String?,
        @Field("isPersonal") isPersonal: Boolean,
        @Field("clientUpdatedAt") requestTime: String
    ): Call<CreateContentResponse>

    /**
     * This short overload sends only draftID, document and clientUpdatedAt, so title, audience and
     * org fields are absent from its body.
     */
    @FormUrlEncoded
    @POST("api/editDraft/")
    fun editDraft(
        @Field("draftID") draftId: String,
        @Field("document") content: String,
        @Field("clientUpdatedAt") requestTime: String
    ): Call<CreateContentResponse>

    /**
     * Every parameter after content has a default except orgID and isPersonal. Because those two
     * sit after defaulted ones, Kotlin callers must name them. Leaving all defaults sends draftID,
     * title, document, contentType as THREAD's string form, isPersonal, and orgID if it is not
     * null. The nulls for contentID, the audiences, clientUpdatedAt and clientRequestUUID are all
     * omitted.
     */
    @FormUrlEncoded
    @POST("api/publishDraft/")
    fun publishThreadDraft(
        @Field("draftID") draftId: String,
        @Field("title") title: String,
        @Field("document") content: String,
        @Field("contentID") threadId: String? = null,
        @Field("audienceUserIDs[]") audienceUserIds: List<String>? = null,
        @Field("audienceEmails[]") audienceEmails: List<String>? = null,
        @Field("audienceSpaceID") audienceSpaceId: String? = null,
        @Field("contentType") contentType: ContentType = ContentType.THREAD,
        @Field("orgID") orgID: String?,
        @Field("isPersonal") isPersonal: Boolean,
        @Field("clientUpdatedAt") requestTime: String? = null,
        @Field("clientRequestUUID") requestID: String? = null
    ): Call<CreateContentResponse>

    /**
     * This method posts to the same publishDraft endpoint. Here parentID is always sent, and
     * contentID is sent only when existingCommentId is given.
     */
    @FormUrlEncoded
    @POST("api/publishDraft/")
    fun publishDraftComment(
        @Field("draftID") draftId: String,
        @Field("parentID") parentId: String,
        @Field("document") content: String,
        @Field("contentType") contentType: ContentType,
        @Field("contentID") existingCommentId: String? = null
    ): Call<CreateContentResponse>

    @FormUrlEncoded
    @POST("api/deleteContent/")
    fun deleteContent(
            @Field("uid") uid: String
    ): Call<DefaultStandardResponse>

    /**
     * contentTypes[] sends one pair per string. orgID is non-null here, unlike the nullable orgID
     * of the notification calls, so it is always in the body.
     */
    @FormUrlEncoded
    @POST("api/getNMostRecentDrafts/")
    fun getNMostRecentDrafts(
            @Field("limit") limit: Int,
            @Field("contentTypes[]") contentTypes: List<String>,
            @Field("beforeTimestamp") beforeTimestamp: String,
        @Field("orgID") orgID: String,
        @Field("isPersonal") isPersonal: Boolean
    ): Call<DraftResponse>

    // Recent Search

    @FormUrlEncoded
    @POST("api/addRecentSearch/")
    fun addRecentSearch(
        @Field("searchResultID") searchResultID: String,
        @Field("searchResultType") searchResultType: String
    ): Call<String>

    @FormUrlEncoded
    @POST("api/removeRecentSearch/")
    fun removeRecentSearch(
        @Field("uid") uid: String
    ): Call<DefaultStandardResponse>

    @POST("api/getRecentSearches/")
    fun getRecentSearches(): Call<List<RecentSearch>>

    /**
     * count goes out under the wire name n next to offset, and both Ints become decimal text. For
     * example, count = 20 and offset = 40 send n=20&offset=40.
     */
    @FormUrlEncoded
    @POST("api/search/")
    fun search(
        @Field("query") query: String,
        @Field("n") count: Int,
        @Field("offset") offset: Int
    ): Call<SearchResultResponse>

    // Misc

    @FormUrlEncoded
    @POST("api/clearLikeNotifications/")
    fun clearLikeNotifications(
        @Field("orgID") orgID: String?,
        @Field("isPersonal") isPersonal: Boolean
    ): Call<DefaultStandardResponse>


    @FormUrlEncoded
    @POST("api/updatePrimaryEmail")
    fun updatePrimaryEmail(
            @Field("email") email: String
    ): Call<DefaultStandardResponse>

    /**
     * email and the flow token are always sent. The invitation link ID and hash are nullable and
     * omitted when null.
     */
    @FormUrlEncoded
    @POST("api/sendEmailVerificationCode")
    fun sendEmailVerificationCode(
            @Field("email") email: String,
            @Field("silkSignUpFlowToken") silkSignUpFlowToken: String,
            @Field("invitationLinkID") invitationLinkId: String?,
            @Field("invitationLinkHash") invitationLinkHash: String?
    ): Call<EmailVerificationResponse>

    @FormUrlEncoded
    @POST("api/verifyEmail/")
    fun verifyEmail(
            @Field("emailVerificationToken") emailVerificationToken: String
    ): Call<VerifyEmailResponse>

    @FormUrlEncoded
    @POST("api/addVerifiedEmailWithToken/")
    fun addVerifiedEmailWithToken(
            @Field("activationToken") activationToken: String
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/acceptMyRequestItemsForContents/")
    fun acceptMyRequestItemsForContents(
            @Field("contentIDs[]") contentIds: List<String>
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/declineMyRequestItemsForContents/")
    fun declineMyRequestItemsForContents(
            @Field("contentIDs[]") contentIds: List<String>,
            @Field("response") response: String
    ): Call<DefaultStandardResponse>

    /**
     * declineMyRequestItemsForContents requires its response string, but here response is nullable
     * and a null drops the field from the body.
     */
    @FormUrlEncoded
    @POST("api/closeRequestItemsByAuthorForContents/")
    fun closeRequestItemsByAuthorForContents(
            @Field("contentIDs[]") contentIds: List<String>,
            @Field("response") response: String?
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/markAsAnswer")
    fun markAsAnswer(
            @Field("contentID") contentId: String,
            @Field("parentID") parentId: String
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/removeAnswer")
    fun removeAnswer(
            @Field("answerID") answerId: String
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/completeMyRequestItems/")
    fun completeMyRequestItems(
            @Field("requestItemIDs[]") requestItemIds: List<String>
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/createSelfRequestItem/")
    fun createSelfRequestItem(
            @Field("contentID") contentId: String
    ): Call<RequestItem>

    @FormUrlEncoded
    @POST("api/deleteSelfRequestItem/")
    fun deleteSelfRequestItem(
            @Field("requestItemUUID") requestItemUUID: String
    ): Call<DefaultStandardResponse>

    /**
     * orgID, name, description and the member list are omitted when null. privacy becomes text the
     * same way the ContentType arguments do. memberIDsAndEmails[] carries IDs and email addresses
     * together under one repeated key.
     */
    @FormUrlEncoded
    @POST("api/createGroup")
    fun createGroup(
            @Field("orgID") orgID: String?,
            @Field("name") name: String?,
            @Field("privacy") privacy: GroupPrivacy,
            @Field("description") description: String?,
            @Field("addAllOrgMembers") addAllOrgMembers: Boolean,
            @Field("memberIDsAndEmails[]") memberIDsAndEmails: List<String>?
    ): Call<CreateGroupResponse>

    /**
     * addReaction and removeReaction send the same two fields to different paths, and both decode
     * a Reaction reply.
     */
    @FormUrlEncoded
    @POST("api/addReaction/")
    fun addReaction(
            @Field("contentID") contentId: String,
            @Field("emojiCode") emojiCode: String
    ): Call<Reaction>

    @FormUrlEncoded
    @POST("api/removeReaction/")
    fun removeReaction(
            @Field("contentID") contentId: String,
            @Field("emojiCode") emojiCode: String
    ): Call<Reaction>

    /**
     * The invitation link ID and hash are nullable and omitted when null, so a join without a link
     * sends only orgID and memberIDs[].
     */
    @FormUrlEncoded
    @POST("api/joinOrg/")
    fun joinOrg(
        @Field("orgID") orgId: String,
        @Field("memberIDs[]") memberIds: List<String>,
        @Field("joinOrgInvitationLinkID") joinOrgInvitationLinkID: String?,
        @Field("joinOrgInvitationHash") joinOrgInvitationHash: String?
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/createOrg/")
    fun createOrg(
        @Field("name") name: String,
        @Field("userID") userID: String,
        @Field("domain") domain: String,
        @Field("logoFileID") logoFileID: String,
        @Field("canAtDomainAutoJoin") canAtDomainAutoJoin: Boolean,
        @Field("emails[]") emails: List<String>
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/addEmail")
    fun addEmail(
        @Field("email") email: String
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/removeEmail")
    fun removeEmail(
        @Field("email") email: String
    ): Call<DefaultStandardResponse>

    /**
     * uid carries threadId. toIDs[] and toEmails[] are the same wire names addThread uses for its
     * recipients.
     */
    @FormUrlEncoded
    @POST("api/addParticipants/")
    fun addParticipants(
        @Field("uid") threadId: String,
        @Field("toIDs[]") userIds: List<String>,
        @Field("toEmails[]") emails: List<String>
    ): Call<DefaultStandardResponse>

    /**
     * Two addToGroup overloads share one path. This three-argument form sends emails[], while the
     * four-argument form below sends invitation link fields instead; Kotlin chooses by argument
     * count.
     */
    @FormUrlEncoded
    @POST("api/addToGroup/")
    fun addToGroup(
            @Field("groupID") groupId: String,
            @Field("memberIDs[]") memberIds: List<String>,
            @Field("emails[]") emails: List<String>
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/leaveGroup/")
    fun leaveGroup(
            @Field("groupID") groupId: String
    ): Call<DefaultStandardResponse>

    /**
     * When both link fields are null, this form sends only groupID and memberIDs[]. That is the
     * same body the overload above produces when given an empty email list.
     */
    @FormUrlEncoded
    @POST("api/addToGroup/")
    fun addToGroup(
        @Field("groupID") groupId: String,
        @Field("memberIDs[]") memberIds: List<String>,
        @Field("joinSpaceInvitationLinkID") joinSpaceInvitationLinkId: String?,
        @Field("joinSpaceInvitationHash") joinSpaceInvitationHash: String?
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/markNotificationsAsRead/")
    fun markNotificationsAsRead(
        @Field("notificationIDs[]") notificationIds: List<String>
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/markAllNotificationsAsSeenInBell/")
    fun markAllNotificationsAsSeenInBell(
        @Field("orgID") orgID: String?,
        @Field("isPersonal") isPersonal: Boolean
    ): Call<DefaultStandardResponse>

    @POST("api/getBadgeCounts")
    fun getBadgeCounts(): Call<BadgeCounts>

    @POST("api/getMyOrgs/")
    fun getMyOrgs(): Call<List<Org>>

    @FormUrlEncoded
    @POST("api/getOrgsByID/")
    fun getOrgsById(@Field("orgIDs[]") orgIds: List<String>): Call<List<Org>>

    @POST("api/getDefaultOrgID/")
    fun getDefaultOrgId(): Call<DefaultOrgResponse>

    /**
     * Every field is nullable and nulls are dropped, so the body carries only the profile fields
     * the caller passes. company goes out as companyName. An empty string, unlike null, is still
     * sent.
     */
    @FormUrlEncoded
    @POST("api/updateUserProfileInfo")
    fun updateUserProfileInfo(
            @Field("firstName") firstName: String?,
            @Field("lastName") lastName: String?,
            @Field("position") position: String?,
            @Field("companyName") company: String?,
            @Field("primaryEmail") primaryEmail: String?,
            @Field("picFileID") picFileID: String?,
            @Field("bio") bio: String?,
            @Field("location") location: String?,
            @Field("preferredPronoun") preferredPronoun: String?
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/favoriteGroup/")
    fun favoriteGroup(
        @Field("groupID") groupId: String
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/unfavoriteGroup/")
    fun unfavoriteGroup(
        @Field("groupID") groupId: String
    ): Call<DefaultStandardResponse>

    /**
     * The reply is a JSON object decoded into a map from string keys to Int counts.
     */
    @POST("api/getUnreadCountsForViewerGroups/")
    fun getUnreadCountsForViewerGroups(): Call<Map<String, Int>>

    @POST("api/getDefaultTemplates")
    fun getDefaultTemplates(): Call<Map<String, DefaultThreadTemplate>>

    /**
     * spaceID defaults to null and is then omitted. personal and recent are always sent as true or
     * false.
     */
    @FormUrlEncoded
    @POST("api/getThreadTemplates")
    fun getThreadTemplates(
        @Field("personal") personal: Boolean,
        @Field("recent") recent: Boolean,
        @Field("spaceID") spaceId: String? = null
    ): Call<List<ThreadTemplate>>

    @FormUrlEncoded
    @POST("api/getContentRevisions")
    fun getContentRevisions(
            @Field("contentID") contentId: String
    ): Call<List<ThreadVersion>>

    @FormUrlEncoded
    @POST("api/getContentRevisionDiffPatch")
    fun getContentRevisionDiffPatch(
        @Field("contentRevisionID") contentRevisionId: String
    ): Call<ContentRevisionDiffPatch>

    @FormUrlEncoded
    @POST("api/restoreContentRevision")
    fun restoreContentRevision(
            @Field("contentID") contentId: String,
            @Field("restoredFromID") restoredFromID: String
    ): Call<DefaultStandardResponse>

    @POST("api/logReport/")
    fun logReport(
        @Body body: LogReportsRequest
    ): Call<DefaultStandardResponse>

    /**
     * createFollowUp and markFollowUpAsComplete both send only contentID and decode a FollowUp.
     */
    @FormUrlEncoded
    @POST("api/createFollowUp/")
    fun createFollowUp(
            @Field("contentID") contentId: String
    ): Call<FollowUp>

    @FormUrlEncoded
    @POST("api/markFollowUpAsComplete/")
    fun markFollowUpAsComplete(
            @Field("contentID") contentId: String
    ): Call<FollowUp>

    /**
     * limit is nullable and omitted when null. orgID, lastUID and lastEndAt are required strings,
     * so even a first request must supply values for them. The next method uses the same fields
     * and rule.
     */
    @FormUrlEncoded
    @POST("api/getMyPendingRequestItems")
    fun getMyPendingRequestItems(
            @Field("limit") limit: Int?,
            @Field("orgID") orgId: String,
            @Field("lastUID") lastUID: String,
            @Field("lastEndAt") lastEndAt: String
    ): Call<MyRequestItemsResponse>

    @FormUrlEncoded
    @POST("api/getMyAcceptedAndIncompleteRequestItems")
    fun getMyAcceptedAndIncompleteRequestItems(
            @Field("limit") limit: Int?,
            @Field("orgID") orgId: String,
            @Field("lastUID") lastUID: String,
            @Field("lastEndAt") lastEndAt: String
    ): Call<MyRequestItemsResponse>

    @FormUrlEncoded
    @POST("api/getLatestEvents")
    fun getLatestEvents(
            @Field("latestEventAt") latestEventAt: String
    ): Call<SocketEventResponse>

    @FormUrlEncoded
    @POST("api/resendEmailVerificationEmail")
    fun resendEmailVerificationEmail(
            @Field("email") email: String
    ): Call<DefaultStandardResponse>

    @FormUrlEncoded
    @POST("api/getAccountAction")
    fun getAccountAction(
            @Field("email") email: String
    ): Call<AccountActionResponse>

    /**
     * This method sends title and document as form fields and decodes the reply as
     * CreateContentResponse, the same type the content calls return.
     */
    @FormUrlEncoded
    @POST("api/createZendeskTicketFromSlateDocument")
    fun createZendeskTicketFromSlateDocument(
            @Field("title") title: String,
            @Field("document") document: String
    ): Call<CreateContentResponse>

    companion object {

        // Each call builds a new OkHttpClient and a new AuthInterceptor. Two instances made here
        // therefore share neither a connection pool nor interceptor state, so a single shared
        // client means calling create once and keeping the result.
        fun create(
                tierManager: TierManager,
                moshi: Moshi
        ): ThreadsAPI {

            // One instance serves both as an application interceptor and as the client's
            // authenticator, so any state it keeps is seen in both roles. As an interceptor it
            // runs on every request; as the authenticator OkHttp calls it only when a response
            // comes back 401.
            val authInterceptor = AuthInterceptor()

            // Application interceptors run in the order they are added, so the auth interceptor
            // handles each request before UserAgentInterceptor does, and the user agent step sits
            // nearer the network.
            val okHttpClient = okhttp3.OkHttpClient.Builder()
                    .addInterceptor(authInterceptor)
                    .addInterceptor(UserAgentInterceptor())
                    .authenticator(authInterceptor)
                    .build()

            // Retrofit throws unless the base URL ends in a slash. The relative paths above, none
            // with a leading slash, are appended to the base path, so /x/ plus api/getViewer/
            // gives /x/api/getViewer/. Converter factories are asked in the order added, and the
            // first to return a converter wins. StandardResponseConverterFactory therefore gets
            // first choice of each type, and Moshi, which accepts any type, must stay after it.
            val retrofit = Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(tierManager.api)
                    .addConverterFactory(StandardResponseConverterFactory())
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .build()

            // create returns a dynamic proxy. Retrofit parses and caches each method's annotations
            // on that method's first use.
            return retrofit.create(ThreadsAPI::class.java)
        }
    }
}
