/*
 * Lists the do-not-disturb durations the user can pick, each with a length in seconds and a
 * display string.
 */
package app.core

import com.zentelor.android.R

enum class DndDuration(val seconds: Int?) {
    NONE(0),
    TWENTY(1200),
    ONE_HOUR(3600),
    TWO_HOUR(7200),
    EIGHT_HOUR(28800),
    ONE_DAY(86400),
    /**
     * The only entry without a fixed length, so callers must handle a null seconds.
     */
    UNTIL_MONDAY(null);

    val titleRes: Int
        get() = when (this) {
            NONE -> R.string.dnd_option_none
            TWENTY -> R.string.dnd_option_twenty
            ONE_HOUR -> R.string.dnd_option_one_hour
            TWO_HOUR -> R.string.dnd_option_two_hours
            EIGHT_HOUR -> R.string.dnd_option_eight_hours
            ONE_DAY -> R.string.dnd_option_one_day
            UNTIL_MONDAY -> R.string.dnd_option_until_monday
        }

    companion object {
        /**
         * NONE is left out, so this picker list starts at twenty minutes (1200 s).
         */
        val options: List<DndDuration> = listOf(TWENTY, ONE_HOUR, TWO_HOUR, EIGHT_HOUR, ONE_DAY, UNTIL_MONDAY)
    }
}
