package com.zentelor.android.ui.widget.content

/**
 * Actions of the composer toolbar that are not text styles.
 */
enum class TextActionType {
    VOICE_MEMO,
    IMAGE_PICKER,
    INDENT,
    DEDENT
}
