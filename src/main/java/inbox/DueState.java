/*
 * Lists four due states in order: not due, due soon, overdue, stale.
 */
package inbox;

public enum DueState {
    NOT_DUE,
    DUE_SOON,
    OVERDUE,
    STALE
}
