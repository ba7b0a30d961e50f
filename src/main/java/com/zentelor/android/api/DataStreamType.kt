/*
 * Names each kind of real-time data stream by its JSON key and turns a stream's loosely decoded
 * payload into typed models. jsonValue recovers the key from the constant's Json annotation, and
 * parse picks a Moshi adapter per kind and feeds it an already decoded JSON value such as a map or
 * list. OTHER has no key of its own and yields no parsed payload.
 */
package com.zentelor.android.api

import androidx.annotation.Keep
import app.api.JsonEnumName
import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.zentelor.android.data.models.BadgeCountWasUpdated
import com.zentelor.android.data.models.ContentDraft
import com.zentelor.android.data.models.DraftWasDeleted
import com.zentelor.android.data.models.ExpandedThread
import com.zentelor.android.data.models.FollowUp
import com.zentelor.android.data.models.Group
import com.zentelor.android.data.models.Notification
import com.zentelor.android.data.models.Org
import com.zentelor.android.data.models.RequestItem
import com.zentelor.android.data.models.ThreadWasDeleted
import com.zentelor.android.data.models.User
import com.zentelor.android.data.models.UserPreferenceName
import com.zentelor.android.data.models.UserPreferenceSocketUpdate

@JsonEnumName(name = "OTHER")
@Keep
enum class DataStreamType {

  @Json(name = "userUpdates")
  USER_UPDATES,

  @Json(name = "orgUpdates")
  ORG_UPDATES,

  @Json(name = "viewerUpdates")
  VIEWER_UPDATES,

  @Json(name = "threadUpdates")
  THREAD_UPDATES,

  @Json(name = "groupUpdates")
  GROUP_UPDATES,

  @Json(name = "newThreads")
  NEW_THREADS,

  @Json(name = "groupMembershipUpdates")
  GROUP_MEMBERSHIP_UPDATES,

  @Json(name = "notificationUpdates")
  NOTIFICATION_UPDATES,

  @Json(name = "unreadThreadCountsByStreamID")
  UNREAD_THREAD_COUNTS_UPDATES,

  @Json(name = "threadWasDeleted")
  THREAD_WAS_DELETED,

  @Json(name = "userPreferenceWasUpdated")
  USER_PREFERENCE_WAS_UPDATED,

  @Json(name = "userPreferencesWasDeleted")
  USER_PREFERENCES_WAS_DELETED,

  @Json(name = "draftWasCreated")
  DRAFT_WAS_CREATED,

  @Json(name = "draftWasDeleted")
  DRAFT_WAS_DELETED,

  @Json(name = "draftWasUpdated")
  DRAFT_WAS_UPDATED,

  @Json(name = "followUpUpdates")
  FOLLOW_UP_UPDATES,

  @Json(name = "requestItemWasCreated")
  REQUEST_ITEM_WAS_CREATED,

  @Json(name = "requestItemWasUpdated")
  REQUEST_ITEM_WAS_UPDATED,

  @Json(name = "requestItemWasDeleted")
  REQUEST_ITEM_WAS_DELETED,

  @Json(name = "badgeCountWasUpdatedForOrgs")
  BADGE_COUNT_WAS_UPDATED,

  /**
   * Constant with no Json annotation; jsonValue returns its name and parse returns null for it.
   */
  OTHER;

  /**
   * Reads the Json annotation on the enum field with this constant's name, so THREAD_UPDATES gives
   * threadUpdates; a constant without the annotation falls back to toString, which here is the
   * constant name.
   */
  fun jsonValue(): String = DataStreamType::class.java.getField(name).getAnnotation(Json::class.java)?.name ?: toString()

  /**
   * json must be a decoded JSON value tree, not JSON text, because fromJsonValue walks maps, lists
   * and primitives; a payload whose shape does not fit the chosen type raises JsonDataException.
   */
  fun parse(moshi: Moshi, json: Any): Any? = when (this) {
    // Keyed updates arrive as maps from a string key to the model, so each map kind builds a
    // parameterized Map type for the adapter.
    USER_UPDATES -> moshi.adapter<Map<String, User>>(Types.newParameterizedType(Map::class.java, String::class.java, User::class.java))

    ORG_UPDATES -> moshi.adapter<Map<String, Org>>(Types.newParameterizedType(Map::class.java, String::class.java, Org::class.java))

    VIEWER_UPDATES -> moshi.adapter(User::class.java)

    THREAD_UPDATES -> moshi.adapter<Map<String, ExpandedThread>>(Types.newParameterizedType(Map::class.java, String::class.java, ExpandedThread::class.java))

    GROUP_UPDATES -> moshi.adapter<Map<String, Group>>(Types.newParameterizedType(Map::class.java, String::class.java, Group::class.java))

    NEW_THREADS -> moshi.adapter<Map<String, ExpandedThread>>(Types.newParameterizedType(Map::class.java, String::class.java, ExpandedThread::class.java))

    // This kind decodes to a single string rather than a map.
    GROUP_MEMBERSHIP_UPDATES -> moshi.adapter(String::class.java)

    NOTIFICATION_UPDATES -> moshi.adapter<Map<String, Notification>>(Types.newParameterizedType(Map::class.java, String::class.java, Notification::class.java))

    // javaObjectType asks for boxed Integer values, since generic map values cannot be primitives.
    UNREAD_THREAD_COUNTS_UPDATES -> moshi.adapter<Map<String, Int>>(Types.newParameterizedType(Map::class.java, String::class.java, Int::class.javaObjectType))

    THREAD_WAS_DELETED -> moshi.adapter(ThreadWasDeleted::class.java)

    USER_PREFERENCE_WAS_UPDATED -> moshi.adapter(UserPreferenceSocketUpdate::class.java)

    // Deleted preferences come as a list of preference names, the only list-shaped payload here.
    USER_PREFERENCES_WAS_DELETED -> moshi.adapter<List<UserPreferenceName>>(Types.newParameterizedType(List::class.java, UserPreferenceName::class.java))

    DRAFT_WAS_CREATED -> moshi.adapter(ContentDraft::class.java)

    DRAFT_WAS_DELETED -> moshi.adapter(DraftWasDeleted::class.java)

    DRAFT_WAS_UPDATED -> moshi.adapter(ContentDraft::class.java)
    FOLLOW_UP_UPDATES -> moshi.adapter(FollowUp::class.java)

    REQUEST_ITEM_WAS_CREATED -> moshi.adapter<Map<String, RequestItem>>(Types.newParameterizedType(Map::class.java, String::class.java, RequestItem::class.java))

    // Updated request items stay untyped: values decode as Any, giving plain maps, lists, strings,
    // numbers and booleans.
    REQUEST_ITEM_WAS_UPDATED -> moshi.adapter<Map<String, Any>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

    REQUEST_ITEM_WAS_DELETED -> moshi.adapter<Map<String, RequestItem>>(Types.newParameterizedType(Map::class.java, String::class.java, RequestItem::class.java))

    BADGE_COUNT_WAS_UPDATED -> moshi.adapter(BadgeCountWasUpdated::class.java)

    // The trailing safe call skips decoding entirely when no adapter was chosen.
    OTHER -> null
  }?.fromJsonValue(json)
}
