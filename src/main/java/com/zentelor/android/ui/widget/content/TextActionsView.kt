/*
 * A toolbar view showing composer actions as a horizontal list of icon buttons, plus an optional
 * text button. activeItems maps each label to a row and its selection; the textActions setter and
 * setActiveStyles rebuild it as all unselected, then submitItems lists rows in textActions order.
 * setActiveStyles keys selected styles by style name, so one shows as selected only when that name
 * equals a textActions label. Clicking a style row flips its selection, resubmits and notifies
 * onTextStyleSelected; clicking an action row notifies onActivitySelected.
 */
package com.zentelor.android.ui.widget.content

import android.content.Context
import android.graphics.Outline
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.Button
import android.widget.ImageButton
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.core.WeakObserverList
import app.decoration.DividerDecoration2
import app.mentions.ComposerItem
import app.richtext3.Style
import app.viewutil.DimensionExtensionsKt.dpToPx
import app.viewutil.ContextColorExtensionsKt.getColor
import com.zentelor.android.R
import draleza.DiffItemCallback
import draleza.DiffableItem

class TextActionsView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

  /**
   * Each style click sends the style with its new selection state.
   */
  val onTextStyleSelected = WeakObserverList<TextStyleSelection>()
  val onActivitySelected = WeakObserverList<TextActionType>()

  private val adapter = TextActionAdapter()
  private val recyclerView: RecyclerView
  private val actionButton: Button

  /**
   * Keyed by label; writing an existing label replaces its row and keeps its position.
   */
  private val activeItems = LinkedHashMap<String, ActionItem>()

  /**
   * Any new list resets every row to unselected.
   */
  var textActions: List<ComposerItem> = emptyList()
    set(value) {
      field = value
      rebuildItems()
      submitItems()
    }

  init {
    clipToOutline = false

    elevation = context.resources.getDimensionPixelSize(R.dimen.text_actions_elevation).toFloat()

    View.inflate(context, R.layout.layout_text_actions_view, this)

    recyclerView = findViewById(R.id.actions_recyclerView)
    actionButton = findViewById(R.id.action_button)

    recyclerView.layoutManager = LinearLayoutManager(context).apply {
      // 0 is LinearLayoutManager.HORIZONTAL, so actions lay out in one row.
      orientation = 0
    }
    recyclerView.adapter = adapter
    recyclerView.addItemDecoration(
      DividerDecoration2(context.resources.getDimensionPixelSize(R.dimen.text_action_item_spacing))
    )

    // The outline, and so the elevation shadow, uses the inset rectangle below.
    outlineProvider = InsetOutlineProvider()
  }

  private fun rebuildItems() {
    activeItems.clear()
    textActions.forEach { textAction ->
      activeItems[textAction.label] = ActionItem(false, textAction)
    }
  }

  private fun submitItems() {
    // Rows follow textActions order; map entries with no matching label are not shown.
    adapter.submitList(textActions.mapNotNull { activeItems[it.label] })
  }

  fun setActiveStyles(styles: List<Style>) {
    rebuildItems()
    // With labels [Bold, Italic] and styles [Bold], Bold is shown selected and Italic unselected.
    for (it in styles) {
      activeItems[it.name] = ActionItem(true, ComposerItem.StyleItem(it))
    }
    submitItems()
  }

  fun getActiveTextStyles(): List<Style> {
    // Selected rows that are not style items are skipped.
    return activeItems
      .filterValues { it.isSelected() }
      .mapNotNull { (_, item) -> (item.getTextAction() as? ComposerItem.StyleItem)?.textStyle }
  }

  fun showActionButton(
    @StringRes textResId: Int,
    clickListener: View.OnClickListener
  ) {
    actionButton.setText(textResId)
    actionButton.setOnClickListener(clickListener)
    // Nothing in this class hides the button again once shown.
    actionButton.visibility = View.VISIBLE
  }

  fun setActionButtonEnabled(enabled: Boolean) {
    actionButton.isEnabled = enabled
  }

  private fun handleItemClick(item: ActionItem) {
    val action = item.getTextAction()
    if (action is ComposerItem.StyleItem) {
      // item is the row before the click, so !item.isSelected() is the new state, used again for
      // the event.
      activeItems[action.label] = ActionItem(!item.isSelected(), action)
      submitItems()
      onTextStyleSelected.notifyObservers(
        TextStyleSelection(action.textStyle, !item.isSelected())
      )
    } else if (action is ComposerItem.ActionItem) {
      onActivitySelected.notifyObservers(action.type)
    }
  }

  class TextStyleSelection(
    val style: Style,
    val selected: Boolean
  )

  class ActionItem(
    private val isSelected: Boolean,
    private val textAction: ComposerItem
  ) : DiffableItem {

    fun getTextAction(): ComposerItem = textAction
    fun isSelected(): Boolean = isSelected

    /**
     * Selection is part of the contents, so a toggle makes the adapter rebind that row.
     */
    override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
      return otherItem is ActionItem
          && textAction.areContentsTheSame(otherItem.textAction)
          && isSelected == otherItem.isSelected
    }

    /**
     * Identity depends only on the action, so a toggled row counts as the same item with changed
     * contents.
     */
    override fun isItemTheSame(otherItem: DiffableItem): Boolean {
      return otherItem is ActionItem
          && textAction.isItemTheSame(otherItem.textAction)
    }
  }

  private class InsetOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
      // The outline is inset 6dp on left and right and 1dp on top and bottom from the view bounds.
      val verticalInset = dpToPx(view.context, 1)
      val horizontalInset = dpToPx(view.context, 6)
      outline.setRect(
        horizontalInset,
        verticalInset,
        view.width - horizontalInset,
        view.height - verticalInset
      )
    }
  }

  inner class ActionViewHolder(
    itemView: View
  ) : RecyclerView.ViewHolder(itemView) {

    private val iconButton = itemView.findViewById<ImageButton>(R.id.text_action_icon)

    fun bind(textAction: ActionItem) {
      iconButton.setImageResource(textAction.getTextAction().iconRes)
      // Selected rows tint iris_primary and others iris_near_black; SRC_IN replaces the icon
      // colors with the tint.
      val selectionColor = if (textAction.isSelected()) R.color.iris_primary else R.color.iris_near_black
      iconButton.setColorFilter(
        getColor(itemView.context, selectionColor),
        PorterDuff.Mode.SRC_IN
      )

      // Both listeners capture the row bound here, so clicks act on its selection state at bind
      // time.
      itemView.setOnClickListener { handleItemClick(textAction) }
      iconButton.setOnClickListener { handleItemClick(textAction) }
    }
  }

  inner class TextActionAdapter : ListAdapter<ActionItem, ActionViewHolder>(DiffItemCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
      return LayoutInflater.from(parent.context)
        .inflate(R.layout.item_text_action, parent, false)
        .let { view -> ActionViewHolder(view) }
    }

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
      val item = getItem(position)
      holder.bind(item)
    }
  }
}
