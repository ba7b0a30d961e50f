/*
 * Renders the user-wide notification settings list and turns its clicks into calls on
 * GlobalNotificationSettingsViewModel.channelSettings. onContextAvailable must run before any
 * callback, because it creates the lateinit viewModel and subscribes so each emitted list reaches
 * the shared adapter through updateSettings. Channel rows are dispatched by NotificationMethod.
 * Checking the switch opens a dialog of DndDuration options: a pick sends that duration, and a
 * cancel flips the switch back. Unchecking the switch sends DndDuration.NONE directly.
 */
package app.notification.settings

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R
import com.zentelor.android.ui.widget.toolbar.SmallToolbar
import app.core.DndDuration
import app.navigation.BaseTabController
import app.resources.ResourceIds
import app.analytics.ScreenType
import ui.base.ControllerNavigator

class GlobalNotificationSettingsController(bundle: Bundle) : BaseTabController(bundle),
    NotificationSettingsAdapter.Listener {

    override fun getScreenType(): ScreenType = ScreenType.USER_NOTIFICATION_SETTINGS

    private lateinit var viewModel: GlobalNotificationSettingsViewModel

    /**
     * Built at construction with the controller as its listener, so the same adapter outlives
     * views and is reattached each time onCreateView runs.
     */
    private val adapter = NotificationSettingsAdapter(this)

    override fun onChannelItemClicked(item: NotificationSettingsItem.ChannelItem) {
        // Methods other than PUSH, EMAIL and SLACK fall to else and are ignored.
        when (item.type) {
            NotificationMethod.PUSH -> viewModel.channelSettings.onPushSettingChanged(item.setting)
            NotificationMethod.EMAIL -> viewModel.channelSettings.onEmailSettingChanged(item.setting)
            NotificationMethod.SLACK -> viewModel.channelSettings.onSlackSettingChanged(item.setting)
            else -> return
        }
    }

    /**
     * Only checking the switch opens a dialog; clearing it sends DndDuration.NONE at once.
     */
    override fun onSwitchToggled(switch: CompoundButton) {
        if (switch.isChecked) {
            showChannelDialog(switch)
        } else {
            viewModel.channelSettings.onDurationSelected(DndDuration.NONE)
        }
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        viewModel = viewModelProvider(GlobalNotificationSettingsViewModelFactory())
            .get(GlobalNotificationSettingsViewModel::class.java)
        // The controller is the lifecycle owner, and each emission, null included, goes to
        // updateSettings.
        viewModel.items.observe(this, ::updateSettings)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        return inflater.inflate(R.layout.controller_toolbar_recycler_view, container, false)
            .apply {

                findViewById<SmallToolbar>(ResourceIds.smallToolbar).apply {
                    title = context.getString(R.string.settings_notification_settings)
                    showActionButton(::navigateBack)
                }
                findViewById<RecyclerView>(ResourceIds.recycler).apply {
                    layoutManager = LinearLayoutManager(context)
                    // The qualified this is required because inside this apply a bare adapter
                    // would mean the RecyclerView's own property.
                    adapter = this@GlobalNotificationSettingsController.adapter
                }
            }
    }

    override fun onSpaceToggled(item: SettingItem.GroupItem) {
        // not used
    }

    override fun onSettingToggled(item: SettingItem.ThreadItem) {
        // not used
    }

    private fun showChannelDialog(switch: CompoundButton) {
        // Without an attached view there is no context for the dialog, so nothing is shown or
        // sent.
        val context = view?.context ?: return
        val options = DndDuration.options
        // Titles are mapped in the order of options, so a clicked index is also the index into
        // options.
        val items = options.map { context.getString(it.titleRes) }.toTypedArray()

        AlertDialog.Builder(context)
            .setItems(items) { _, index ->
                selectChannelOption(options, index)
            }
            .apply {
                // Picking an item dismisses the dialog without firing this listener; only a
                // cancel, such as back or an outside tap, reaches restoreSwitch.
                setOnCancelListener { restoreSwitch(switch, it) }
            }
            .show()
    }

    private fun selectChannelOption(options: List<DndDuration>, which: Int) {
        val selectedOption = options[which]
        viewModel.channelSettings.onDurationSelected(selectedOption)
    }

    private fun restoreSwitch(button: CompoundButton, dialogInterface: DialogInterface) {
        // Inverts the switch instead of setting it false. It is reached only from the cancel of a
        // dialog opened on a checked switch, so the switch ends up unchecked.
        button.isChecked = !button.isChecked
    }

    private fun updateSettings(list: List<NotificationSettingsItem>?) {
        // A null list is submitted as empty, clearing all rows.
        adapter.submitList(list.orEmpty())
    }

    private fun navigateBack(view: View) {
        ControllerNavigator.navigateBack(this)
    }

    class GlobalNotificationSettingsViewModelFactory : ViewModelProvider.NewInstanceFactory() {

        /**
         * Ignores aClass and always builds GlobalNotificationSettingsViewModel; the unchecked cast
         * holds only for the class requested in onContextAvailable.
         */
        override fun <T : ViewModel?> create(aClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return GlobalNotificationSettingsViewModel() as T
        }
    }
}
