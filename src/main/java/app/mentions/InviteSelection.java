/*
 * Bundles three lists of Mention values: users in the current context, external users and email
 * invitations. The constructor keeps the given list objects themselves, so later changes a caller
 * makes to them show through the getters.
 */
package app.mentions;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class InviteSelection {
  private final List<Mention> inContextUsers;
  private final List<Mention> externalUsers;
  private final List<Mention> emailInvitations;

  public final List<Mention> getInContextUsers() {
    return this.inContextUsers;
  }

  public final List<Mention> getExternalUsers() {
    return this.externalUsers;
  }

  public final List<Mention> getEmailInvitations() {
    return this.emailInvitations;
  }

  /**
   * Accepts lists of any Mention subtype and stores them as List<Mention>; each argument must be
   * non-null.
   */
  public InviteSelection(List<? extends Mention> inContextUsers, List<? extends Mention> externalUsers, List<? extends Mention> emailInvitations) {
    super();
    Intrinsics.checkNotNullParameter(inContextUsers, "inContextUsers");
    Intrinsics.checkNotNullParameter(externalUsers, "externalUsers");
    Intrinsics.checkNotNullParameter(emailInvitations, "emailInvitations");
    this.inContextUsers = (List<Mention>) inContextUsers;
    this.externalUsers = (List<Mention>) externalUsers;
    this.emailInvitations = (List<Mention>) emailInvitations;
  }
}
