package app.audience

import android.content.Context
import base.NodeBase
import com.zentelor.android.R

/**
 * The span of one picked audience token in the picker's input. It draws nothing itself: it
 * reserves the room that the token's chip view, placed over the text, takes.
 */
class AudienceSectionType(val item: AudienceItem, context: Context) : NodeBase() {

    val label: String = item.name ?: context.getString(R.string.user_placeholder_name)
}
