/*
 * Represents a titled example made of an author and a raw document string. It serves as Content
 * and as a ContentItem, and it can be passed through a Parcel. The JSON and Parcel forms both
 * carry exactly these three fields.
 */
package com.zentelor.android.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import com.zentelor.android.data.threadformat.Content
import app.compose.ComposerSource.ContentReference.ContentItem

@JsonClass(generateAdapter = true)
data class TemplateExampleThread(
    val title: String,
    val author: TemplateExampleThreadAuthor,
    val document: String,
) : Content,
    Parcelable,
    ContentItem {
    /**
     * The document string is exposed as the Content raw text without any change.
     */
    override val rawDocument: String get() = document

    /**
     * Returns a new empty list on every access, so this type never reports attachments.
     */
    override val attachments: List<Attachment> get() = listOf()

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        // Writes title, then the author's fields inline, then the document; createFromParcel must
        // read them in this same order.
        parcel.writeString(title)
        // The author is not written with writeParcelable, so no class header is stored, and the
        // reader calls the author CREATOR directly.
        author.writeToParcel(parcel, flags)
        parcel.writeString(document)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TemplateExampleThread> =
            object : Parcelable.Creator<TemplateExampleThread> {
                // The !! makes a null string in the parcel fail with an exception instead of
                // producing a partial object.
                override fun createFromParcel(parcel: Parcel): TemplateExampleThread =
                    TemplateExampleThread(
                        parcel.readString()!!,
                        TemplateExampleThreadAuthor.CREATOR.createFromParcel(parcel),
                        parcel.readString()!!,
                    )

                override fun newArray(size: Int): Array<TemplateExampleThread?> = arrayOfNulls(size)
            }
    }
}
