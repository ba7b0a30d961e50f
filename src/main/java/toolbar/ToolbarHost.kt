package toolbar

import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.zentelor.android.R
import com.zentelor.android.ui.widget.RoundedImageButton
import com.zentelor.android.ui.widget.toolbar.ToolbarItem
import widgets.CompositeTouchDelegate
import toolbar.ToolbarClicks.ClickListener

interface ToolbarHost {

    var title: CharSequence

    fun getToolbarItemsLayout(): ViewGroup?

    fun getToolbarWidget(): Toolbar?

    fun getToolbarMargin(): Int

    /**
     * @param clickListener - [ClickListener.onClick] is called with the given item when its
     * button is clicked.
     * @return the container view of the image button
     */
    fun addToolbarImageButton(
        item: ToolbarItem,
        clickListener: ClickListener
    ): FrameLayout {

        // Both add methods throw instead of adding nothing when no layout is available.
        val viewGroup = getToolbarItemsLayout()
            ?: throw IllegalStateException("addToolbarImageButton called without layout")

        val context = viewGroup.context
        val container = FrameLayout(context)
        val size = context.resources.getDimensionPixelSize(R.dimen.image_button_size)
        val params = LinearLayout.LayoutParams(size, size).apply {
            // Only items after the first get a start margin, so the first sits flush.
            if (viewGroup.childCount > 0) {
                marginStart = context.resources.getDimensionPixelSize(R.dimen.toolbar_item_margin)
            }
            gravity = Gravity.CENTER_VERTICAL
        }
        container.layoutParams = params
        container.clipChildren = false
        container.clipToPadding = false

        val button = RoundedImageButton(
            context,
            null,
            0,
            R.style.AppTheme_Widget_RoundedImageButton_Shadowed
        )
        val btnParams = FrameLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL)
        button.layoutParams = btnParams

        button.bindImageButton(container, item, clickListener)
        // All buttons share the layout's composite delegate when it has one; otherwise the
        // layout gets a new one.
        val touchDelegate = getToolbarItemsLayout()?.touchDelegate as? CompositeTouchDelegate
        val compositeTouchDelegate = touchDelegate ?: CompositeTouchDelegate(viewGroup)
        // Deferred until after layout, because getHitRect gives an empty rect before the button is
        // measured.
        container.post { button.expandTouchArea(container, compositeTouchDelegate) }

        container.addView(button)

        viewGroup.addView(container)
        return container
    }

    /**
     * @param item  - the item to show as a text button
     * @param clickListener - [ClickListener.onClick] is called with the given item when the
     * button is clicked.
     * @return the added button
     */
    fun addToolbarTextButton(
        item: TextToolbarItem,
        clickListener: ClickListener
    ): Button {
        val viewGroup = getToolbarItemsLayout()
            ?: throw IllegalStateException("addToolbarTextButton called without layout")

        val context = viewGroup.context
        // Inflating with attachToRoot false applies the parent's layout params; the explicit
        // addView below does the attaching.
        val button = LayoutInflater.from(context).inflate(
            R.layout.item_toolbar_text_button,
            viewGroup,
            false
        ) as Button
        button.text = item.text

        button.setOnClickListener {
            clickListener.onClick(item, button)
        }

        viewGroup.addView(button)
        return button
    }

    private fun ImageButton.bindImageButton(
        parent: ViewGroup,
        item: ToolbarItem,
        clickListener: ClickListener
    ) {
        setImageResource(item.iconRes)

        setOnClickListener { clickListener.onClick(item, this) }

        // The icon is re-applied each time item.updates emits.
        item.getUpdates().addObserver(parent) { applyItemImage(item) }
    }

    private fun ImageButton.applyItemImage(
        item: ToolbarItem
    ) {
        setImageResource(item.iconRes)
    }

    // Enlarges the button's touch area by 100 px on each side.
    private fun ImageButton.expandTouchArea(container: ViewGroup, composite: CompositeTouchDelegate) {
        val bounds = Rect()
        getHitRect(bounds)
        val touchMargin = 100
        bounds.apply {
            // Raw pixels, not density-scaled. A hit rect of 0,0,48,48 becomes -100,-100,148,148.
            top -= touchMargin
            left -= touchMargin
            bottom += touchMargin
            right += touchMargin
        }
        // Moved into the items layout's coordinates, where the delegate is installed.
        bounds.offset(container.left, container.top)
        val touchDelegate = TouchDelegate(bounds, this@expandTouchArea)
        composite.add(touchDelegate)
        // The items layout's delegate is replaced with the composite so every added delegate
        // stays active.
        (container.parent as? ViewGroup)?.touchDelegate = composite
    }
}
