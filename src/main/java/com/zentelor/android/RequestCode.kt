package com.zentelor.android

/**
 * The screens ModalActivity can host. [code] is the activity request code under which the opening
 * controller receives the modal's result in onActivityResult.
 */
enum class RequestCode(val code: Int) {
    SEARCH(101),
    AUDIENCE_PICKER(102),
    COMMENT_COMPOSER(103),
    THREAD_COMPOSER(104),
    CREATE_GROUP(105),
    FEEDBACK_REPORTER(106),
    ATTACHMENT_VIEWER(107),
    ATTACHMENT_THUMBNAILS(108),
    EDIT_PROFILE(109),
    THREAD_VERSION_PREVIEW(110),
}
