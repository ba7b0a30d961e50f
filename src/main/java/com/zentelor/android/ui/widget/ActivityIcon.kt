/*
 * Shows one of several drawables as the view's background, chosen from an activity type and an
 * active flag. Both are read from XML attributes at inflation and can later be replaced together
 * through setActivity, which redraws at once.
 */
package com.zentelor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.zentelor.android.R

class ActivityIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0, defStyleRes: Int = 0) : View(context, attrs, defStyleAttr, defStyleRes) {

    enum class ActivityType {
        THREAD, COMMENT, MENTION, HEART;

        companion object {
            /**
             * Cached because values() builds a fresh array on every call.
             */
            private val allValues = values()

            /**
             * An ordinal past the last constant throws ArrayIndexOutOfBoundsException.
             */
            fun fromOrdinal(ordinal: Int): ActivityType = allValues[ordinal]
        }
    }

    private var type: ActivityType
    private var active: Boolean

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ActivityIcon)
        // Index 1 selects the type and defaults to 0, which is THREAD; index 0 gives the flag and
        // defaults to true.
        type = ActivityType.fromOrdinal(a.getInt(1, 0))
        active = a.getBoolean(0, true)
        updateBackground()
        a.recycle()
    }

    private fun updateBackground() {
        val background = when (type) {
            ActivityType.THREAD -> if (active) R.drawable.ic_thread_active else R.drawable.ic_thread_inactive
            ActivityType.COMMENT -> if (active) R.drawable.ic_comment_active else R.drawable.ic_comment_inactive
            // MENTION and HEART ignore the flag and always use their active drawable.
            ActivityType.MENTION -> R.drawable.ic_mention_active
            ActivityType.HEART -> R.drawable.ic_heart_active
        }
        setBackgroundResource(background)
    }

    fun setActivity( type: ActivityType, active: Boolean) {
        this.type = type
        this.active = active
        updateBackground()
    }

}
