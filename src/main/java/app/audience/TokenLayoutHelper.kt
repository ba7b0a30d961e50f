/*
 * Gives SpanViewBinder both the chip views that are placed over the text and the sizes their spans
 * must reserve. Chips are built the same way for both, so each measured size matches its shown
 * chip.
 */
package app.audience

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.spans.SpanViewBinder
import com.zentelor.android.R

/**
 * Creates the chip views of the audience tokens and measures them, so each token's span reserves
 * exactly its chip's size in the text.
 */
class TokenLayoutHelper(private val container: ViewGroup) : SpanViewBinder.ViewProvider<AudienceSectionType> {

    override fun createView(parent: ViewGroup, span: AudienceSectionType): View =
        createChip().also { bindView(it, span) }

    override fun bindView(view: View, span: AudienceSectionType) {
        (view as TextView).text = span.label
    }

    /**
     * Measures a throwaway chip with no limits, so the size is the label's natural one-line width
     * plus side padding, and a long label is never narrowed.
     */
    override fun measure(span: AudienceSectionType): SpanViewBinder.SpanSize {
        val chip = createChip()
        bindView(chip, span)
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        chip.measure(unspecified, unspecified)
        return SpanViewBinder.SpanSize(chip.measuredWidth, chip.measuredHeight)
    }

    /**
     * Vertical padding is half the side padding, using integer division: a spacing of 15 px gives
     * 15 on each side and 7 above and below.
     */
    private fun createChip(): TextView = TextView(container.context).apply {
        val padding = resources.getDimensionPixelOffset(R.dimen.cell_outer_spacing)
        setPadding(padding, padding / 2, padding, padding / 2)
        setBackgroundResource(R.drawable.primary_tint_rounded_background)
        maxLines = 1
    }
}
