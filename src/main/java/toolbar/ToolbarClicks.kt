package toolbar

import android.view.View

abstract class ToolbarClicks {

    /**
     * Shared by image and text buttons; receives the item and its view.
     */
    interface ClickListener {

        /**
         * Called when a toolbar item has been clicked.
         *
         * @param item  - the item that has been clicked
         * @param tile  - the view of the item
         */
        fun onClick(
            item: ToolbarClicks,
            tile: View
        )
    }
}
