/*
 * Builds a group-creation form whose choices depend on the org id argument. When that id is "-3",
 * the org options are hidden and the selected-members and private options are fixed. Otherwise the
 * form defaults to everyone and public, and lets the user open an audience picker. Picker results
 * come back through onActivityResult, which fills memberIds and emailAddresses; validateAndSubmit
 * later merges these into the member list. Submitting checks the name, then calls createGroup
 * asynchronously with the create button disabled. Success finishes the activity with the new group
 * id, while an error shows a toast and re-enables the form.
 */
package app.groups2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import app.api.BaseResponseCallback
import app.api.ThreadsAPI
import app.audience.AudiencePickerOption
import app.audience.AudienceState
import app.cache.ModelCache
import app.navigation.BaseTabController
import com.google.android.material.textfield.TextInputEditText
import com.zentelor.android.R
import com.zentelor.android.RequestCode
import com.zentelor.android.data.models.CreateGroupResponse
import com.zentelor.android.data.models.GroupPrivacy
import com.zentelor.android.ui.widget.toolbar.SmallToolbar
import app.analytics.ScreenType
import draleza.LoadingIndicator
import ta.CharacterCounter
import toolbar.TextToolbarItem
import toolbar.ToolbarClicks
import ui.base.ComposerLauncher

/**
 * Screen for creating a group, optionally inside an org. The created group is
 * stored in the group cache and its id is returned as the modal result.
 */
class GroupCreateController constructor(
        args: Bundle) : BaseTabController(args) {

    // region Companion object
    companion object {
    }
    // endregion

    // region Properties
    private val orgIdLazy = lazy { args.getString("CreateGroupController.ARG_ORG_ID") }
    /**
     * Used only to fill the labels of the everyone and public radio buttons; like orgIdLazy, it
     * reads the argument on first access and is null if the key is absent.
     */
    private val orgNameLazy = lazy { args.getString("CreateGroupController.ARG_ORG_NAME") }

    /**
     * Both view references are set in onCreateView and cleared in onDestroyView, so setLoading
     * does nothing while no view exists.
     */
    private var refreshingBar: LoadingIndicator? = null
    private var createButton: Button? = null

    /**
     * These stay null until the audience picker returns OK, and they are sent only when the org id
     * is not "-3".
     */
    private var emailAddresses: List<String>? = null
    private var memberIds: List<String>? = null

    override fun getScreenType(): ScreenType? =
        ScreenType.CREATE_SPACE
    // endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only OK results for the audience picker request are handled; any other result is ignored
        // after super has seen it.
        if (requestCode == RequestCode.AUDIENCE_PICKER.code && resultCode == Activity.RESULT_OK) {
            // If either the bundle or the parcelable is missing, the method returns and the
            // earlier selection is kept.
            val resultBundle = data?.getBundleExtra("ModalActivity.EXTRA_MODAL_RESULT") ?: return
            val result = resultBundle.getParcelable<AudienceState>("AudiencePickerController.RESULT") ?: return

            // Raw ids are stored, including ids that have no cached user.
            memberIds = result.users
            emailAddresses = result.emails

            // Ids that UserCache cannot resolve are left out of the label but still sent on
            // submit; for ids a and b with only a cached, the label shows only a's name.
            val users = result.users.mapNotNull { ModelCache.UserCache.instance.getById(it) }
            val emails = emailAddresses.orEmpty()
            val hasEmails = emails.isNotEmpty()

            // With no view, the fields are still updated but no label is drawn.
            val textView = view?.findViewById<TextView>(app.resources.ResourceIds.audience_textView)
            textView?.let {
                val stringBuilder = StringBuilder()
                // The ", " separator goes in only when both users and emails are present; one user
                // named Ann plus one email gives "Ann, " followed by that email.
                if (users.isNotEmpty()) {
                    stringBuilder.append(users.joinToString { it.displayName() })
                    if (hasEmails) {
                        stringBuilder.append(", ")
                    }
                }
                if (hasEmails) {
                    stringBuilder.append(emails.joinToString { it })
                }
                // An empty selection falls back to the add-people prompt.
                it.text = if (stringBuilder.toString().isEmpty()) {
                    it.context.getString(R.string.prompt_add_emails_or_people)
                } else {
                    stringBuilder.toString()
                }
            }
        }
    }

    // region BaseController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return inflater.inflate(R.layout.controller_create_group, container, false).apply {
            findViewById<SmallToolbar>(app.resources.ResourceIds.smallToolbar).title = context.getString(R.string.title_create_group)

            // Kept so that setLoading can disable the create button while a request is running.
            createButton = findViewById<SmallToolbar>(app.resources.ResourceIds.smallToolbar)
                .addToolbarTextButton(TextToolbarItem(context.getString(R.string.action_create)),
                        object : ToolbarClicks.ClickListener {
                            override fun onClick(toolbarItem: ToolbarClicks, v: View) {
                                validateAndSubmit()
                            }
                        })

            // In this branch no audience listeners are attached, so the picker cannot be opened,
            // and everyone-selected stays unchecked.
            if (getOrgId() == "-3") {
                findViewById<LinearLayout>(app.resources.ResourceIds.org_options_layout).visibility = View.GONE

                findViewById<RadioButton>(app.resources.ResourceIds.members_selected_radioButton).isChecked = true
                findViewById<RadioButton>(app.resources.ResourceIds.privacy_private_radioButton).isChecked = true
            } else {
                // The org name is placed into both labels, and everyone and public are
                // preselected.
                findViewById<RadioButton>(app.resources.ResourceIds.members_everyone_radioButton).text = context.getString(R.string.prompt_members_add_everyone, getOrgName())
                findViewById<RadioButton>(app.resources.ResourceIds.members_everyone_radioButton).isChecked = true

                findViewById<RadioButton>(app.resources.ResourceIds.privacy_public_radioButton).text = context.getString(R.string.prompt_privacy_public, getOrgName())
                findViewById<RadioButton>(app.resources.ResourceIds.privacy_public_radioButton).isChecked = true

                // Shows the audience label only while the selected-members option is checked.
                findViewById<RadioButton>(app.resources.ResourceIds.members_selected_radioButton).setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        findViewById<TextView>(app.resources.ResourceIds.audience_textView).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(app.resources.ResourceIds.audience_textView).visibility = View.GONE
                    }
                }
                // A tap opens the picker, whose result comes back through onActivityResult.
                findViewById<TextView>(app.resources.ResourceIds.audience_textView).setOnClickListener {
                    openAudiencePicker()
                }
            }

            // Caps the name display at 28 characters; one counter object serves as both the focus
            // listener and the text watcher.
            val nameCounter = CharacterCounter(
                    28,
                    findViewById<TextView>(app.resources.ResourceIds.name_field_character_count),
                    findViewById<TextInputEditText>(app.resources.ResourceIds.name_field))
            findViewById<TextInputEditText>(app.resources.ResourceIds.name_field).onFocusChangeListener = nameCounter
            findViewById<TextInputEditText>(app.resources.ResourceIds.name_field).addTextChangedListener(nameCounter)

            // Same setup for the description, with a 120-character limit.
            val descriptionCounter = CharacterCounter(
                    120,
                    findViewById<TextView>(app.resources.ResourceIds.description_field_character_count),
                    findViewById<TextInputEditText>(app.resources.ResourceIds.description_field))
            findViewById<TextInputEditText>(app.resources.ResourceIds.description_field).onFocusChangeListener = descriptionCounter
            findViewById<TextInputEditText>(app.resources.ResourceIds.description_field).addTextChangedListener(descriptionCounter)

            refreshingBar = LoadingIndicator(findViewById(R.id.toolbar_refreshing_bar_image_view))
        }
    }

    /**
     * Dropping these references keeps later setLoading calls from touching views that are gone.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        refreshingBar = null
        createButton = null
    }

    @Override
    override fun getScreenParams(): Map<String, String> {
        // Holds org_id only when the argument is present, including the value "-3"; otherwise the
        // map is empty.
        val properties: MutableMap<String, String> = LinkedHashMap()

        getOrgId()?.let {
            properties["org_id"] = it
        }

        return properties
    }

    // endregion

    // region Helper Methods

    private fun validateAndSubmit() = view?.apply {
        val name = findViewById<TextInputEditText>(app.resources.ResourceIds.name_field)?.text.toString()
        // An empty name shows the required error and focuses the field; a name made only of spaces
        // passes this check.
        if (TextUtils.isEmpty(name)) {
            findViewById<TextInputEditText>(app.resources.ResourceIds.name_field)?.error = context.getString(R.string.error_field_required)
            findViewById<TextInputEditText>(app.resources.ResourceIds.name_field)?.requestFocus()
        } else {
            val description = findViewById<TextInputEditText>(app.resources.ResourceIds.description_field)?.text.toString()
            // True only when the everyone option is checked, so it is always false in the "-3"
            // layout.
            val serious = findViewById<RadioButton>(app.resources.ResourceIds.members_everyone_radioButton).isChecked
            val groupPrivacy: GroupPrivacy = if (findViewById<RadioButton>(app.resources.ResourceIds.privacy_public_radioButton).isChecked) {
                GroupPrivacy.PUBLIC
            } else {
                GroupPrivacy.PRIVATE
            }

            val threadsAPI = getKoin().get<ThreadsAPI>()
            // For "-3", both orgId and users stay null; otherwise users holds the member ids
            // followed by the emails, so ids [u1] and emails [e1] give [u1, e1]. An empty list is
            // sent if the picker never returned.
            var orgId: String? = null
            var users: MutableList<String>? = null
            if (getOrgId() != "-3") {
                orgId = getOrgId()
                users = memberIds?.toMutableList() ?: mutableListOf<String>()
                users?.addAll(emailAddresses ?: emptyList<String>())
            }

            // Turns the loading indicator on and disables the create button before the request is
            // queued.
            setLoading(true)
            threadsAPI.createGroup(orgId, name, groupPrivacy, description, serious, users).enqueue(object : BaseResponseCallback<CreateGroupResponse>() {
                override fun onResult(result: app.api.Result<CreateGroupResponse>) {
                    when (result) {
                        is app.api.Result.Success -> {
                            // A success with a null value skips both caching and finishing.
                            result.value?.let {
                                // The group is put into GroupCache before the activity finishes.
                                ModelCache.GroupCache.instance.putModels(listOf(it.group))
                                returnResult(it.groupID)
                            }
                        }

                        is app.api.Result.Error, is app.api.Result.Failure -> {
                            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                            // Re-enables the create button so the user can try again.
                            setLoading(false)
                        }
                    }
                }
            })
        }
    }

    /**
     * Wraps the group id in a bundle stored under the same modal-result extra that
     * onActivityResult reads; if there is no activity, nothing is set or finished.
     */
    private fun returnResult(resultOutput: String?) {
        val intent = Intent()
        intent.putExtra("ModalActivity.EXTRA_MODAL_RESULT", Bundle().apply {
            putString("CreateGroupController.KEY_RESULT", resultOutput)
        })
        activity?.run {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun getOrgId(): String? {
        return orgIdLazy.value
    }

    private fun getOrgName(): String? {
        return orgNameLazy.value
    }

    /**
     * Safe calls make this a no-op after onDestroyView.
     */
    private fun setLoading(loading: Boolean) {
        refreshingBar?.setLoading(loading)
        createButton?.isEnabled = !loading
    }

    /**
     * Opens the picker as a modal for a result, using the same request code that onActivityResult
     * checks, with ExcludedUsers as its only option.
     */
    private fun openAudiencePicker() {
        ComposerLauncher.launch(
                controller = this,
                requestCode = RequestCode.AUDIENCE_PICKER,
                modal = true,
                args = Bundle().apply {
                    putParcelableArrayList(
                            "AudiencePickerController.ARG_PICKER_OPTIONS",
                            arrayListOf(
                                    AudiencePickerOption.ExcludedUsers()
                            )
                    )
                },
                forResult = true
        )
    }

    // endregion
}
