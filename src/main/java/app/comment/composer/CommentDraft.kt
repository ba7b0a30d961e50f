package app.comment.composer

import android.os.Parcel
import android.os.Parcelable
import com.zentelor.android.data.models.ContentDraft

/**
 * Draft of a comment being composed: either a top-level comment or a reply to a comment.
 *
 * Each case carries only the fields meaningful for that kind, so a reply draft always has a
 * parent comment id. Both cases are Parcelable.
 */
sealed class CommentDraft : Parcelable {

    class TopLevelDraft(val uid: String? = null, val rawDocument: String? = null) : CommentDraft() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Write order must match the read order in createFromParcel: uid, then rawDocument.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(uid)
            out.writeString(rawDocument)
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
         * requires.
         */
        companion object CREATOR : Parcelable.Creator<TopLevelDraft> {
            override fun createFromParcel(parcel: Parcel): TopLevelDraft {
                return TopLevelDraft(parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<TopLevelDraft?> {
                return arrayOfNulls(size)
            }
        }
    }

    class CommentReplyDraft(val commentId: String,
                            val uid: String? = null,
                            val rawDocument: String? = null) : CommentDraft() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * commentId goes first because createFromParcel reads it first. It is never null here, so
         * the !! on read holds for parcels this method wrote.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(commentId)
            out.writeString(uid)
            out.writeString(rawDocument)
        }

        companion object CREATOR : Parcelable.Creator<CommentReplyDraft> {
            override fun createFromParcel(parcel: Parcel): CommentReplyDraft {
                return CommentReplyDraft(parcel.readString()!!, parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<CommentReplyDraft?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * Builds a draft case from a [ContentDraft]: a draft carrying a content id becomes a
         * reply case, otherwise a top-level case.
         */
        fun fromDraft(draft: ContentDraft): CommentDraft {
            // A non-null content id selects the reply case and becomes its parent comment id. uid
            // and rawDocument carry over unchanged in both cases.
            return if (draft.contentId != null) {
                CommentReplyDraft(draft.contentId, draft.uid, draft.rawDocument)
            } else {
                TopLevelDraft(draft.uid, draft.rawDocument)
            }
        }
    }
}
