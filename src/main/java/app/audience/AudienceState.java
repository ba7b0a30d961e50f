/*
 * Holds a snapshot of an audience selection: invited user ids, email addresses, an optional space
 * id, and mentioned user and user-list ids. It can be written to and rebuilt from an Android
 * Parcel. writeToParcel and the nested Creator must handle the five fields in the same order.
 * Equality and hashing cover all five fields, so two snapshots with equal contents compare equal.
 */
package app.audience;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AudienceState implements Parcelable {
    private final List<String> emails;
    private final List<String> mentionedUserIds;
    private final List<String> mentionedUserListIds;
    private final String spaceId;
    private final List<String> users;
    public static final Parcelable.Creator<AudienceState> CREATOR = new Creator();

    /**
     * All four lists must be non-null, and a null one makes the Intrinsics check throw before any
     * field is assigned. Only spaceId may be null, which AudienceViewModel uses to mean no space
     * is chosen.
     */
    public AudienceState(List<String> users, List<String> emails, String spaceId, List<String> mentionedUserIds, List<String> mentionedUserListIds) {
        Intrinsics.checkNotNullParameter(users, "users");
        Intrinsics.checkNotNullParameter(emails, "emails");
        Intrinsics.checkNotNullParameter(mentionedUserIds, "mentionedUserIds");
        Intrinsics.checkNotNullParameter(mentionedUserListIds, "mentionedUserListIds");
        this.users = users;
        this.emails = emails;
        this.spaceId = spaceId;
        this.mentionedUserIds = mentionedUserIds;
        this.mentionedUserListIds = mentionedUserListIds;
    }

    public final List<String> getEmails() {
        return this.emails;
    }

    public final List<String> getMentionedUserIds() {
        return this.mentionedUserIds;
    }

    public final List<String> getMentionedUserListIds() {
        return this.mentionedUserListIds;
    }

    public final String getSpaceId() {
        return this.spaceId;
    }

    public final List<String> getUsers() {
        return this.users;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudienceState)) {
            return false;
        }
        AudienceState audienceState = (AudienceState) obj;
        if (!Intrinsics.areEqual(this.users, audienceState.users)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.emails, audienceState.emails)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.spaceId, audienceState.spaceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mentionedUserIds, audienceState.mentionedUserIds)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mentionedUserListIds, audienceState.mentionedUserListIds)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Folds the fields in constructor order with the usual multiply-by-31 scheme, and a null
        // spaceId contributes 0. Example: with every list empty (an empty List hashes to 1) and
        // spaceId null, hash is (1*31+1)*31 = 992, then ((992+0)*31+1)*31+1 = 953344.
        int hash = ((this.users.hashCode() * 31) + this.emails.hashCode()) * 31;
        String str = this.spaceId;
        return ((((hash + (str == null ? 0 : str.hashCode())) * 31) + this.mentionedUserIds.hashCode()) * 31) + this.mentionedUserListIds.hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return "AudienceState(users=" + this.users + ", emails=" + this.emails + ", spaceId=" + this.spaceId + ", mentionedUserIds=" + this.mentionedUserIds + ", mentionedUserListIds=" + this.mentionedUserListIds + ')';
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // The write order users, emails, spaceId, mentionedUserIds, mentionedUserListIds is the
        // wire format. createFromParcel reads in exactly this order, so reordering either side
        // shifts every later field.
        out.writeStringList(this.users);
        out.writeStringList(this.emails);
        out.writeString(this.spaceId);
        out.writeStringList(this.mentionedUserIds);
        out.writeStringList(this.mentionedUserListIds);
    }

    private static final class Creator implements Parcelable.Creator<AudienceState> {
        @Override
        public final AudienceState createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Each createStringArrayList or readString consumes the next value from the parcel, so
            // these arguments must stay in the order writeToParcel wrote them.
            return new AudienceState(parcel.createStringArrayList(), parcel.createStringArrayList(), parcel.readString(),
                    parcel.createStringArrayList(), parcel.createStringArrayList());
        }

        @Override
        public final AudienceState[] newArray(int size) {
            return new AudienceState[size];
        }
    }
}
