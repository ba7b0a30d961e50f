/*
 * Shows a compact app bar with a centered title, an optional action button and toolbar item
 * buttons, and serves it through ToolbarHost. Adding a button or showing the action button
 * registers a one-shot global layout listener. That listener removes itself and recomputes the
 * title margins once the new widths are known. Setting the title recomputes the margins right
 * away. The calculation reads measured widths, so it does nothing before the first layout pass.
 */
package com.zentelor.android.ui.widget.toolbar

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.zentelor.android.R
import com.zentelor.android.ui.widget.RoundedImageButton
import toolbar.TextToolbarItem
import toolbar.ToolbarClicks.ClickListener
import toolbar.ToolbarHost

@SuppressLint("ViewConstructor")
class SmallToolbar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet
) : AppBarLayout(context, attrs), ToolbarHost {

    /**
     * Set once in init from the default banner margin dimension and returned by getToolbarMargin.
     */
    private val bannerMargin: Int

    init {
        View.inflate(context, R.layout.layout_small_toolbar, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.iris_background_grey))
        setPadding(0, 0, 0,
                context.resources.getDimensionPixelSize(R.dimen.expanded_toolbar_bottom_padding))
        id = R.id.small_toolbar
        bannerMargin =
                context.resources.getDimensionPixelSize(R.dimen.default_toolbar_banner_margin)
    }

    override var title: CharSequence
        get() = findViewById<TextView>(R.id.small_toolbar_title).text
        set(value) {
            findViewById<TextView>(R.id.small_toolbar_title).text = value
            // Before the first layout this call returns early, leaving the margins as they were.
            // The listeners added for buttons cover the later pass.
            layoutTitleMargins()
        }

    override fun addToolbarImageButton(item: ToolbarItem, clickListener: ClickListener): FrameLayout {
        // Creation is delegated to the ToolbarHost default. The method then waits for the next
        // layout so the new button's width counts toward the title margins.
        val layout = super.addToolbarImageButton(item, clickListener)
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes it run only once for each added button.
                this@SmallToolbar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                layoutTitleMargins()
            }
        })
        return layout
    }

    override fun addToolbarTextButton(item: TextToolbarItem, clickListener: ClickListener): Button {
        // Handled the same way as image buttons: the margins are recomputed after the next layout
        // pass.
        val button = super.addToolbarTextButton(item, clickListener)
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                this@SmallToolbar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                layoutTitleMargins()
            }
        })
        return button
    }

    fun showActionButton(clickListener: View.OnClickListener) {
        findViewById<RoundedImageButton>(R.id.action_button).visibility = View.VISIBLE
        findViewById<RoundedImageButton>(R.id.action_button)
            .setOnClickListener(clickListener)
        // The action button only has a width after layout, so the margins are recomputed on the
        // next pass.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                this@SmallToolbar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                layoutTitleMargins()
            }
        })
    }

    /**
     * Dynamically adjust the title if the Small Toolbar has buttons in it
     */
    private fun layoutTitleMargins() {
        // The widths read below are 0 before layout and would produce wrong margins.
        if (!isLaidOut) {
            return
        }
        val defaultButtonPadding = 0

        val leftSpace =
                if (findViewById<RoundedImageButton>(R.id.action_button).visibility == View.VISIBLE)
                    findViewById<RoundedImageButton>(R.id.action_button).width
                else defaultButtonPadding

        val leftPadding = findViewById<LinearLayout>(R.id.toolbar_items).width

        val titleWidth = findViewById<TextView>(R.id.small_toolbar_title).width

        val span = findViewById<ConstraintLayout>(R.id.container).width

        // Centers the title across the whole container. With a container of 400, items of 80 and a
        // title of 100, remaining is (400 - 160 - 100) / 2 = 70. The integer division drops any
        // half pixel.
        val remaining = (span - leftPadding * 2 - titleWidth) / 2

        val layoutParams= findViewById<TextView>(R.id.small_toolbar_title).layoutParams
        // Margins are only applied when the title sits in a ConstraintLayout. Otherwise the method
        // leaves the title unchanged.
        val params = if (layoutParams is ConstraintLayout.LayoutParams) layoutParams else null
        params ?: return
        // Continuing the example, a visible action button 40 wide gives marginStart 80 + 70 - 40 =
        // 110 and marginEnd 70. With the button hidden, marginStart is 150.
        params.marginStart = leftPadding + remaining - leftSpace
        params.marginEnd = remaining

        findViewById<TextView>(R.id.small_toolbar_title).layoutParams = params
    }

    override fun getToolbarItemsLayout(): ViewGroup {
        return findViewById(R.id.toolbar_items)
    }
    override fun getToolbarWidget(): Toolbar {
        return findViewById(R.id.tools_toolbar)
    }

    override fun getToolbarMargin(): Int {
        return bannerMargin
    }

}
