/*
 * Specializes BottomSheetModalPresenter with a fixed styled layout that has a header (avatar,
 * title and icon), a cancel button and a content area. By default it skips the collapsed state and
 * expands on show. The header and content setters return this for chaining and look views up in
 * contentView, so after the sheet has hidden and contentView is null they do nothing. The cancel
 * button hides the sheet through onActivated.
 */
package app.router

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.resources.ResourceIds
import app.viewutil.setLayoutMargins
import com.zentelor.android.R
import com.zentelor.android.ui.widget.RoundedButton
import ui.base.BaseController

class StyledBottomSheetPresenter(
    context: Context,
    hostController: BaseController,
    modalController: BaseController,
    skipCollapsed: Boolean = true,
    expandOnShow: Boolean = true
) : BottomSheetModalPresenter(
    context,
    hostController,
    modalController,
    skipCollapsed,
    expandOnShow,
    R.layout.layout_styled_bottom_sheet_window
) {

    private fun onCancelButtonClicked(view: View) {
        // Going through onActivated lets the sheet hide even when it is not hideable, and the
        // hidden-state callback then releases the router.
        onActivated()
    }

    fun hideButton(): StyledBottomSheetPresenter {
        // If the button is missing, the safe call does nothing, unlike in hideHeader.
        contentView?.findViewById<RoundedButton>(ResourceIds.bottom_sheet_cancel_button)?.visibility = View.GONE
        return this
    }

    fun hideHeader(): StyledBottomSheetPresenter {
        contentView?.run {
            // These ids must exist in the layout, because the lookup results are used directly
            // without a null check.
            findViewById<de.hdodenhof.circleimageview.CircleImageView>(ResourceIds.bottom_sheet_avatar).visibility = View.GONE
            findViewById<TextView>(ResourceIds.bottom_sheet_title).visibility = View.GONE
            findViewById<ImageView>(ResourceIds.bottom_sheet_header_icon).visibility = View.GONE
            val root = findViewById<FrameLayout>(ResourceIds.bottom_sheet_controller_content_view)
            // With the header gone, the content keeps zero side margins and takes its top and
            // bottom margins from dimension resources.
            setLayoutMargins(
                root, 0, context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_content_top_margin), 0,
                context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_content_bottom_margin)
            )
        }
        return this
    }

    /**
     * Unlike onActivated, this does not make the sheet hideable first, so STATE_HIDDEN is refused
     * when expandOnShow was false. It does not return this for chaining.
     */
    fun setState(state: Int) {
        bottomSheetDialog.behavior.state = state
    }

    /**
     * Despite the name, these values become margins on the content container, not padding.
     */
    fun setContentPadding(start: Int, top: Int, end: Int, bottom: Int): StyledBottomSheetPresenter {
        contentView?.run {
            val root = findViewById<FrameLayout>(ResourceIds.bottom_sheet_controller_content_view)
            setLayoutMargins(root, start, top, end, bottom)
        }
        return this
    }

    fun setTitle(text: CharSequence): StyledBottomSheetPresenter {
        contentView?.run {
            findViewById<TextView>(ResourceIds.bottom_sheet_title).text = text
        }
        return this
    }

    fun setAvatarResource(@DrawableRes resId: Int): StyledBottomSheetPresenter {
        contentView?.run {
            // The drawable is set as the avatar's background, not as its image source.
            findViewById<de.hdodenhof.circleimageview.CircleImageView>(ResourceIds.bottom_sheet_avatar).setBackgroundResource(resId)
        }
        return this
    }

    fun setTitleResource(@StringRes resId: Int): StyledBottomSheetPresenter {
        contentView?.run {
            findViewById<TextView>(ResourceIds.bottom_sheet_title).text = context.getString(resId)
        }
        return this
    }

    /**
     * The superclass init runs first, so contentView is already inflated when this looks up the
     * cancel button.
     */
    init {
        contentView?.findViewById<RoundedButton>(ResourceIds.bottom_sheet_cancel_button)?.setOnClickListener { view -> onCancelButtonClicked(view) }
    }
}
