/*
 * Actions the group detail screen can offer for one group.
 */
package app.group;

public enum GroupAction {
  FAVORITE,
  UNFAVORITE,
  NOTIFICATION_SETTINGS,
    ADD_MEMBER,
    LEAVE,
JOIN
}
