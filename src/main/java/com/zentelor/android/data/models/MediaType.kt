/*
 * Sorts MimeType values into coarse media categories.
 */
package com.zentelor.android.data.models

enum class MediaType {
  AUDIO, VIDEO, IMAGE, ANIMATED_IMAGE, DOCUMENT, OTHER;

  companion object {
    /**
     * The when returns a value without an else, so every MimeType constant needs a branch or
     * compilation fails. GIF alone becomes ANIMATED_IMAGE, and office, text and ZIP formats all
     * count as DOCUMENT.
     */
    fun fromMimeType(mimeType: MimeType): MediaType {
      return when (mimeType) {
        MimeType.JPEG,
        MimeType.PNG,
        MimeType.BMP,
        MimeType.SVG,
        MimeType.TIFF -> IMAGE
        MimeType.GIF -> ANIMATED_IMAGE
        MimeType.MP4, MimeType.MPEG, MimeType.M4V, MimeType.QUICKTIME -> VIDEO
        MimeType.MP4_AUDIO, MimeType.MP3, MimeType.WAV, MimeType.AAC -> AUDIO
        MimeType.PDF,
        MimeType.TEXT,
        MimeType.CSV,
        MimeType.RTF,
        MimeType.PAGES,
        MimeType.PAGES_I,
        MimeType.NUMBERS,
        MimeType.NUMBERS_I,
        MimeType.KEYNOTE,
        MimeType.KEYNOTE_I,
        MimeType.WORD,
        MimeType.WORD_X,
        MimeType.EXCEL,
        MimeType.EXCEL_X,
        MimeType.POWERPOINT,
        MimeType.POWERPOINT_X,
        MimeType.ZIP -> DOCUMENT
        MimeType.OTHER -> OTHER
      }
    }
  }
}
