/*
 * Single callback type covering primary-email selection, adding an email and per-email actions.
 */
package app.account;

public interface EmailModalHost extends PrimaryEmailHolder.PrimaryEmailSelectListener, AddEmailHolder.AddEmailDelegate, UserEmailHolder.UserEmailActions
{
}
