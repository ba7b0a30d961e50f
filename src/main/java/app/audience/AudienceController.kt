package app.audience

import android.view.LayoutInflater
import android.view.ViewGroup
import draleza.PositionedListAdapter

/**
 * Rows of the audience picker's result list. Row and member-count taps go to the delegate.
 */
class AudienceController(private val delegate: AudienceViewHolder.Listener) :
    PositionedListAdapter<AudienceItem, AudienceViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudienceViewHolder =
        AudienceViewHolder.create(LayoutInflater.from(parent.context), parent, delegate)

    override fun onBindViewHolder(holder: AudienceViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
