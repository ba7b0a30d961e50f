/*
 * Enumerates the MIME types the app tells apart, each constant carrying its wire string in a Moshi
 * @Json annotation, with OTHER as the catch-all that has none. The class-level JsonEnumName
 * annotation names OTHER. jsonValue reads a constant's string back from its annotation by
 * reflection, while fromString maps a string to a constant through its own literal table. The two
 * directions agree only while every annotation and every when branch hold the same strings.
 */
package com.zentelor.android.data.models

import app.api.JsonEnumName
import com.squareup.moshi.Json

@JsonEnumName(name = "OTHER")
enum class MimeType {
    @Json(name = "image/jpeg")
    JPEG,

    @Json(name = "image/png")
    PNG,

    @Json(name = "image/bmp")
    BMP,

    @Json(name = "image/svg+xml")
    SVG,

    @Json(name = "image/tiff")
    TIFF,

    @Json(name = "image/gif")
    GIF,

    @Json(name = "video/mp4")
    MP4,

    @Json(name = "video/mpeg")
    MPEG,

    @Json(name = "video/m4v")
    M4V,

    @Json(name = "video/quicktime")
    QUICKTIME,

    @Json(name = "audio/mp4")
    MP4_AUDIO,

    @Json(name = "audio/mpeg")
    MP3,

    @Json(name = "audio/wav")
    WAV,

    @Json(name = "audio/aac")
    AAC,

    @Json(name = "application/pdf")
    PDF,

    @Json(name = "text/plain")
    TEXT,

    @Json(name = "text/csv")
    CSV,

    @Json(name = "application/rtf")
    RTF,

    @Json(name = "application/vnd.apple.pages")
    PAGES,

    @Json(name = "application/x-iwork-pages-sffkey")
    PAGES_I,

    @Json(name = "application/vnd.apple.numbers")
    NUMBERS,

    @Json(name = "application/x-iwork-numbers-sffkey")
    NUMBERS_I,

    @Json(name = "application/vnd.apple.keynote")
    KEYNOTE,

    @Json(name = "application/x-iwork-keynote-sffkey")
    KEYNOTE_I,

    @Json(name = "application/msword")
    WORD,

    @Json(name = "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
    WORD_X,

    @Json(name = "application/vnd.ms-excel")
    EXCEL,

    @Json(name = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
    EXCEL_X,

    @Json(name = "application/vnd.ms-powerpoint")
    POWERPOINT,

    @Json(name = "application/vnd.openxmlformats-officedocument.presentationml.presentation")
    POWERPOINT_X,

    @Json(name = "application/zip")
    ZIP,
    OTHER;

    fun jsonValue() = javaClass.getField(name)
        .getAnnotation(Json::class.java)
        ?.name

    companion object {
        /**
         * Matches the whole string exactly and case-sensitively, so "IMAGE/PNG", "image/png;
         * charset=x" or an empty string all return OTHER; a new constant needs a branch here as
         * well as its annotation.
         */
        fun fromString(mimeTypeString: String): MimeType {
            return when (mimeTypeString) {
                "image/jpeg" -> JPEG
                "image/png" -> PNG
                "image/bmp" -> BMP
                "image/svg+xml" -> SVG
                "image/tiff" -> TIFF
                "image/gif" -> GIF
                "video/mp4" -> MP4
                "video/mpeg" -> MPEG
                "video/m4v" -> M4V
                "video/quicktime" -> QUICKTIME
                "audio/mp4" -> MP4_AUDIO
                "audio/mpeg" -> MP3
                "audio/wav" -> WAV
                "audio/aac" -> AAC
                "application/pdf" -> PDF
                "text/plain" -> TEXT
                "text/csv" -> CSV
                "application/rtf" -> RTF
                "application/vnd.apple.pages" -> PAGES
                "application/x-iwork-pages-sffkey" -> PAGES_I
                "application/vnd.apple.numbers" -> NUMBERS
                "application/x-iwork-numbers-sffkey" -> NUMBERS_I
                "application/vnd.apple.keynote" -> KEYNOTE
                "application/x-iwork-keynote-sffkey" -> KEYNOTE_I
                "application/msword" -> WORD
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> WORD_X
                "application/vnd.ms-excel" -> EXCEL
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> EXCEL_X
                "application/vnd.ms-powerpoint" -> POWERPOINT
                "application/vnd.openxmlformats-officedocument.presentationml.presentation" -> POWERPOINT_X
                "application/zip" -> ZIP
                else -> OTHER
            }
        }
    }
}
