/*
 * Holds one typed data stream per update type and routes untyped payloads to them. The constructor
 * creates each GenericDataStream with its DataStreamType and the runtime Type of its payload, then
 * registers every stream in handlers under the key returned by its getName(). dispatchUpdate looks
 * up a payload's event type in that map and passes the raw object to the matching stream, while
 * subscribeAll sends one tap event per registered key through a SocketManager. The getters hand
 * out the same instances that dispatchUpdate feeds, and the map is only filled in the constructor.
 */
package app.api;

import com.squareup.moshi.Types;
import com.zentelor.android.api.DataStreamType;
import com.zentelor.android.api.GenericDataStream;
import com.zentelor.android.data.models.BadgeCountWasUpdated;
import com.zentelor.android.data.models.ContentDraft;
import com.zentelor.android.data.models.DraftWasDeleted;
import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.data.models.FollowUp;
import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.Notification;
import com.zentelor.android.data.models.Org;
import com.zentelor.android.data.models.RequestItem;
import com.zentelor.android.data.models.ThreadWasDeleted;
import com.zentelor.android.data.models.User;
import com.zentelor.android.data.models.UserPreferenceName;
import com.zentelor.android.data.models.UserPreferenceSocketUpdate;

import java.lang.reflect.ParameterizedType;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class DataStreamRegistry {

    /**
     * Payload is a map keyed by string; the generic parameter here and the runtime Type passed in
     * the constructor are written separately, so the compiler does not check that they agree, and
     * a change to one must be made to the other as well.
     */
    private final GenericDataStream<Map<String, User>> usersStream;
    private final GenericDataStream<Map<String, Org>> orgsStream;
    /**
     * Unlike usersStream, this carries a single User, so its constructor takes User.class instead
     * of a parameterized map type.
     */
    private final GenericDataStream<User> viewerStream;
    private final GenericDataStream<Map<String, ExpandedThread>> threadsStream;
    private final GenericDataStream<Map<String, Group>> groupsStream;
    /**
     * Same payload shape as threadsStream, but a separate stream with its own type, so a payload
     * reaches only the one whose key matches the event.
     */
    private final GenericDataStream<Map<String, ExpandedThread>> newThreadsStream;
    /**
     * Payload is a bare String rather than a model object.
     */
    private final GenericDataStream<String> groupMembershipStream;
    private final GenericDataStream<Map<String, Notification>> notificationsStream;
    /**
     * Map from string keys to Integer counts.
     */
    private final GenericDataStream<Map<String, Integer>> unreadCountsStream;
    private final GenericDataStream<ThreadWasDeleted> threadDeletedStream;
    private final GenericDataStream<UserPreferenceSocketUpdate> preferenceUpdatedStream;
    /**
     * Payload is a list; this is the only stream whose Type is built from List rather than Map or
     * a plain class.
     */
    private final GenericDataStream<List<UserPreferenceName>> preferenceDeletedStream;
    private final GenericDataStream<ContentDraft> draftCreatedStream;
    private final GenericDataStream<DraftWasDeleted> draftDeletedStream;
    private final GenericDataStream<ContentDraft> draftUpdatedStream;
    private final GenericDataStream<FollowUp> followUpStream;
    private final GenericDataStream<Map<String, RequestItem>> requestCreatedStream;
    /**
     * Unlike the created and deleted request streams, values are typed only as Object, so readers
     * of this stream must inspect or cast each entry themselves.
     */
    private final GenericDataStream<Map<String, Object>> requestUpdatedStream;
    private final GenericDataStream<Map<String, RequestItem>> requestDeletedStream;
    private final GenericDataStream<BadgeCountWasUpdated> badgeCountStream;

    /**
     * Maps each event type to its stream. As a LinkedHashMap it keeps the order of the
     * constructor's put calls, which fixes the order of subscribeAll's tap events; a second put
     * with an equal key would replace the first stream, leaving it unreachable from
     * dispatchUpdate.
     */
    private final Map<DataStreamType, UpdateHandler<?>> handlers = new LinkedHashMap<>();

    /**
     * Each getter returns the same instance stored in handlers, so a caller holding it works with
     * the very stream that dispatchUpdate passes payloads to.
     */
    public final GenericDataStream<BadgeCountWasUpdated> getBadgeCountStream() {
        return badgeCountStream;
    }

    public final GenericDataStream<ContentDraft> getDraftCreatedStream() {
        return draftCreatedStream;
    }

    public final GenericDataStream<DraftWasDeleted> getDraftDeletedStream() {
        return draftDeletedStream;
    }

    public final GenericDataStream<ContentDraft> getDraftUpdatedStream() {
        return draftUpdatedStream;
    }

    public final GenericDataStream<String> getGroupMembershipStream() {
        return groupMembershipStream;
    }

    public final GenericDataStream<Map<String, Group>> getGroupsStream() {
        return groupsStream;
    }

    public final GenericDataStream<Map<String, ExpandedThread>> getNewThreadsStream() {
        return newThreadsStream;
    }

    public final GenericDataStream<Map<String, Notification>> getNotificationsStream() {
        return notificationsStream;
    }

    public final GenericDataStream<Map<String, Org>> getOrgsStream() {
        return orgsStream;
    }

    public final GenericDataStream<Map<String, RequestItem>> getRequestCreatedStream() {
        return requestCreatedStream;
    }

    public final GenericDataStream<Map<String, RequestItem>> getRequestDeletedStream() {
        return requestDeletedStream;
    }

    public final GenericDataStream<Map<String, Object>> getRequestUpdatedStream() {
        return requestUpdatedStream;
    }

    public final GenericDataStream<ThreadWasDeleted> getThreadDeletedStream() {
        return threadDeletedStream;
    }

    public final GenericDataStream<Map<String, ExpandedThread>> getThreadsStream() {
        return threadsStream;
    }

    public final GenericDataStream<UserPreferenceSocketUpdate> getPreferenceUpdatedStream() {
        return preferenceUpdatedStream;
    }

    public final GenericDataStream<List<UserPreferenceName>> getPreferenceDeletedStream() {
        return preferenceDeletedStream;
    }

    public final GenericDataStream<Map<String, User>> getUsersStream() {
        return usersStream;
    }

    public final GenericDataStream<User> getViewerStream() {
        return viewerStream;
    }

    /**
     * Every stream field is assigned before the handlers.put calls at the end, because
     * registration reads those fields and calls getName() on them; each put must therefore stay
     * after the creation of its stream.
     */
    public DataStreamRegistry() {
        DataStreamType usersType = DataStreamType.USER_UPDATES;
        // Generic arguments are erased at runtime, so no Class can describe Map<String, User>;
        // Moshi's Types.newParameterizedType builds that Type instead. Streams whose payload is a
        // single object pass a plain Class, as viewerStream does.
        ParameterizedType usersValueType = Types.newParameterizedType(Map.class, String.class, User.class);
        // Fails with an exception naming the expression if the Type is null; the same check
        // follows each parameterized type built below.
        Intrinsics.checkNotNullExpressionValue(usersValueType, "newParameterizedType(Map::class.java, K::class.java, V::class.java)");
        this.usersStream = new GenericDataStream<>(usersType, usersValueType);
        DataStreamType orgsType = DataStreamType.ORG_UPDATES;
        ParameterizedType orgsValueType = Types.newParameterizedType(Map.class, String.class, Org.class);
        Intrinsics.checkNotNullExpressionValue(orgsValueType, "newParameterizedType(Map::class.java, K::class.java, V::class.java)");
        this.orgsStream = new GenericDataStream<>(orgsType, orgsValueType);
        this.viewerStream = new GenericDataStream<>(DataStreamType.VIEWER_UPDATES, User.class);
        DataStreamType threadsType = DataStreamType.THREAD_UPDATES;
        ParameterizedType threadsValueType = Types.newParameterizedType(Map.class, String.class, ExpandedThread.class);
        Intrinsics.checkNotNullExpressionValue(threadsValueType, "newParameterizedType(Map::class.java, K::class.java, V::class.java)");
        this.threadsStream = new GenericDataStream<>(threadsType, threadsValueType);
        DataStreamType groupsType = DataStreamType.GROUP_UPDATES;
        ParameterizedType groupsValueType = Types.newParameterizedType(Map.class, String.class, Group.class);
        Intrinsics.checkNotNullExpressionValue(groupsValueType, "newParameterizedType(Map::class.java, K::class.java, V::class.java)");
        this.groupsStream = new GenericDataStream<>(groupsType, groupsValueType);
        DataStreamType newThreadsType = DataStreamType.NEW_THREADS;
        GenericDataStream<Map<String, Group>> groups = this.groupsStream;
        ParameterizedType newThreadsValueType = Types.newParameterizedType(Map.class, String.class, ExpandedThread.class);
        Intrinsics.checkNotNullExpressionValue(newThreadsValueType, "newParameterizedType(Map::class.java, K::class.java, V::class.java)");
        this.newThreadsStream = new GenericDataStream<>(newThreadsType, newThreadsValueType);
        this.groupMembershipStream = new GenericDataStream<>(DataStreamType.GROUP_MEMBERSHIP_UPDATES, String.class);
        DataStreamType notificationsType = DataStreamType.NOTIFICATION_UPDATES;
        GenericDataStream<String> groupMembership = this.groupMembershipStream;
        ParameterizedType notificationsValueType = Types.newParameterizedType(Map.class, String.class, Notification.class);
        Intrinsics.checkNotNullExpressionValue(notificationsValueType, "newParameterizedType(Map::class.java, K::class.java, V::class.java)");
        this.notificationsStream = new GenericDataStream<>(notificationsType, notificationsValueType);
        DataStreamType unreadCountsType = DataStreamType.UNREAD_THREAD_COUNTS_UPDATES;
        GenericDataStream<Map<String, Notification>> notifications = this.notificationsStream;
        ParameterizedType unreadCountsValueType = Types.newParameterizedType(Map.class, String.class, Integer.class);
        Intrinsics.checkNotNullExpressionValue(unreadCountsValueType, "newParameterizedType(Map::class.java, K::class.java, V::class.java)");
        this.unreadCountsStream = new GenericDataStream<>(unreadCountsType, unreadCountsValueType);
        this.threadDeletedStream = new GenericDataStream<>(DataStreamType.THREAD_WAS_DELETED, ThreadWasDeleted.class);
        this.preferenceUpdatedStream = new GenericDataStream<>(DataStreamType.USER_PREFERENCE_WAS_UPDATED, UserPreferenceSocketUpdate.class);
        DataStreamType preferenceDeletedType = DataStreamType.USER_PREFERENCES_WAS_DELETED;
        GenericDataStream<ThreadWasDeleted> threadDeleted = this.threadDeletedStream;
        GenericDataStream<UserPreferenceSocketUpdate> preferenceUpdated = this.preferenceUpdatedStream;
        // Builds List<UserPreferenceName>, the only one-argument parameterized type in this
        // constructor.
        ParameterizedType preferenceDeletedValueType = Types.newParameterizedType(List.class, UserPreferenceName.class);
        Intrinsics.checkNotNullExpressionValue(preferenceDeletedValueType, "newParameterizedType(List::class.java, UserPreferenceName::class.java)");
        this.preferenceDeletedStream = new GenericDataStream<>(preferenceDeletedType, preferenceDeletedValueType);
        this.draftCreatedStream = new GenericDataStream<>(DataStreamType.DRAFT_WAS_CREATED, ContentDraft.class);
        this.draftDeletedStream = new GenericDataStream<>(DataStreamType.DRAFT_WAS_DELETED, DraftWasDeleted.class);
        DataStreamType draftUpdatedType = DataStreamType.DRAFT_WAS_UPDATED;
        GenericDataStream<DraftWasDeleted> draftDeleted = this.draftDeletedStream;
        this.draftUpdatedStream = new GenericDataStream<>(draftUpdatedType, ContentDraft.class);
        DataStreamType followUpType = DataStreamType.FOLLOW_UP_UPDATES;
        GenericDataStream<ContentDraft> draftUpdated = this.draftUpdatedStream;
        this.followUpStream = new GenericDataStream<>(followUpType, FollowUp.class);
        DataStreamType requestCreatedType = DataStreamType.REQUEST_ITEM_WAS_CREATED;
        GenericDataStream<FollowUp> followUp = this.followUpStream;
        GenericDataStream<List<UserPreferenceName>> preferenceDeleted = this.preferenceDeletedStream;
        GenericDataStream<ContentDraft> draftCreated = this.draftCreatedStream;
        ParameterizedType requestCreatedValueType = Types.newParameterizedType(Map.class, String.class, RequestItem.class);
        Intrinsics.checkNotNullExpressionValue(requestCreatedValueType, "newParameterizedType(Map::class.java, K::class.java, V::class.java)");
        this.requestCreatedStream = new GenericDataStream<>(requestCreatedType, requestCreatedValueType);
        DataStreamType requestUpdatedType = DataStreamType.REQUEST_ITEM_WAS_UPDATED;
        GenericDataStream<Map<String, RequestItem>> requestCreated = this.requestCreatedStream;
        ParameterizedType requestUpdatedValueType = Types.newParameterizedType(Map.class, String.class, Object.class);
        Intrinsics.checkNotNullExpressionValue(requestUpdatedValueType, "newParameterizedType(Map::class.java, K::class.java, V::class.java)");
        this.requestUpdatedStream = new GenericDataStream<>(requestUpdatedType, requestUpdatedValueType);
        DataStreamType requestDeletedType = DataStreamType.REQUEST_ITEM_WAS_DELETED;
        ParameterizedType requestDeletedValueType = Types.newParameterizedType(Map.class, String.class, RequestItem.class);
        Intrinsics.checkNotNullExpressionValue(requestDeletedValueType, "newParameterizedType(Map::class.java, K::class.java, V::class.java)");
        this.requestDeletedStream = new GenericDataStream<>(requestDeletedType, requestDeletedValueType);
        this.badgeCountStream = new GenericDataStream<>(DataStreamType.BADGE_COUNT_WAS_UPDATED, BadgeCountWasUpdated.class);
        // Registers each stream under its own getName() value. There are twenty puts, one per
        // stream field, so with distinct names handlers ends up holding twenty entries in exactly
        // this order.
        this.handlers.put(this.usersStream.getName(), this.usersStream);
        this.handlers.put(this.orgsStream.getName(), this.orgsStream);
        this.handlers.put(this.viewerStream.getName(), this.viewerStream);
        this.handlers.put(this.threadsStream.getName(), this.threadsStream);
        this.handlers.put(this.groupsStream.getName(), this.groupsStream);
        this.handlers.put(this.newThreadsStream.getName(), this.newThreadsStream);
        this.handlers.put(this.groupMembershipStream.getName(), this.groupMembershipStream);
        this.handlers.put(this.notificationsStream.getName(), this.notificationsStream);
        this.handlers.put(this.unreadCountsStream.getName(), this.unreadCountsStream);
        this.handlers.put(this.threadDeletedStream.getName(), this.threadDeletedStream);
        this.handlers.put(this.preferenceUpdatedStream.getName(), this.preferenceUpdatedStream);
        this.handlers.put(this.preferenceDeletedStream.getName(), this.preferenceDeletedStream);
        this.handlers.put(this.draftCreatedStream.getName(), this.draftCreatedStream);
        this.handlers.put(this.draftDeletedStream.getName(), this.draftDeletedStream);
        this.handlers.put(this.draftUpdatedStream.getName(), this.draftUpdatedStream);
        this.handlers.put(this.followUpStream.getName(), this.followUpStream);
        this.handlers.put(this.requestCreatedStream.getName(), this.requestCreatedStream);
        this.handlers.put(this.requestUpdatedStream.getName(), this.requestUpdatedStream);
        this.handlers.put(this.requestDeletedStream.getName(), this.requestDeletedStream);
        this.handlers.put(this.badgeCountStream.getName(), this.badgeCountStream);
    }

    /**
     * Routes one payload by its event type. Both arguments are checked for null before the lookup,
     * so a null payload throws even when no stream is registered for that type.
     */
    public final void dispatchUpdate(DataStreamType eventName, Object anyData) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        Intrinsics.checkNotNullParameter(anyData, "anyData");
        // The raw UpdateHandler type lets anyData be passed without a cast; matching the payload
        // to the stream's declared type is left to the handler.
        UpdateHandler updateHandler = this.handlers.get(eventName);
        // Event types with no registered stream are dropped without any error, for example a type
        // missing from the constructor's put calls.
        if (updateHandler != null) {
            // The call runs synchronously on the caller's thread; this class adds no queuing or
            // locking around it.
            updateHandler.handleUpdate(anyData);
        }
    }

    /**
     * Sends one tap event per key in handlers, in registration order: usersStream's type first and
     * badgeCountStream's last. With twenty distinct keys that makes twenty sendTapEvent calls.
     */
    public final void subscribeAll(SocketManager socket) {
        Intrinsics.checkNotNullParameter(socket, "socket");
        Iterator<DataStreamType> it = this.handlers.keySet().iterator();
        while (it.hasNext()) {
            // The socket receives the DataStreamType key itself, not the stream.
            socket.sendTapEvent(it.next());
        }
    }
}
