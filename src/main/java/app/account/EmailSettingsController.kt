/*
 * Shows the account's email addresses in a list and turns the list's row actions into ThreadsAPI
 * calls. onContextAvailable builds the AccountEmailsViewModel and, when the arguments carry a
 * verification token, starts verifying it. onCreateView sets up the toolbar and the list, and
 * onAttach feeds the view model's items into the adapter. Each API callback either refreshes
 * through updateEmailList or reports through a toast, which needs the view to be present. While
 * attached, the window's soft input mode is ADJUST_NOTHING.
 */
package app.account

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ScreenType
import app.api.BaseResponseCallback
import app.api.Result
import app.api.StandardResponseCallback
import app.api.ThreadsAPI
import app.cache.ViewerRepository
import app.resources.ResourceIds
import app.decoration.CompositeDecoration
import app.decoration.SimpleDivider
import com.zentelor.android.R
import com.zentelor.android.data.models.VerifyEmailResponse
import com.zentelor.android.ui.widget.toolbar.SmallToolbar
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ui.base.BaseController
import ui.base.navigateBack

class EmailSettingsController(bundle: Bundle) :
    BaseController(bundle), EmailModalHost, KoinComponent {

    private val repository: ThreadsAPI by inject()
    private val viewerRepository: ViewerRepository by inject()
    private lateinit var viewModel: AccountEmailsViewModel
    /**
     * The adapter gets this controller as its delegate, so row actions arrive in the
     * EmailModalHost overrides below.
     */
    private val adapter = EmailItemAdapter(delegate = this)
    /**
     * Read from the arguments on first use under the VERIFICATION_TOKEN key; it is null when the
     * key is absent, and then no verification runs.
     */
    private val verificationToken by lazy {
        args.getString(VERIFICATION_TOKEN)
    }

    override fun getScreenType(): ScreenType {
        return ScreenType.EMAIL_SETTINGS
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        // Removing first keeps a single observer on items, since observe adds a new one on every
        // attach; a null value is shown as an empty list.
        viewModel.items.removeObservers(this)
        viewModel.items.observe(this) {
            adapter.submitList(it ?: emptyList())
        }
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        // viewModel is lateinit and read in onAttach and updateEmailList, so this assignment has
        // to happen before either of them runs.
        viewModel = viewModelProvider(EmailSettingsViewModelFactory()).get(
            AccountEmailsViewModel::class.java
        )

        verificationToken?.let { verifyEmail(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.controller_toolbar_recycler_view, container, false)
        view.findViewById<SmallToolbar>(ResourceIds.smallToolbar).apply {
            title = context.getString(R.string.settings_account_emails)
            showActionButton { navigateBack() }
        }
        view.findViewById<RecyclerView>(ResourceIds.recyclerView).apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter = this@EmailSettingsController.adapter
            addItemDecoration(
                CompositeDecoration(
                    SimpleDivider(
                        context,
                        24
                    )
                )
            )
        }

        return view
    }

    override fun onDetach(view: View) {
        super.onDetach(view)

        // This sets UNSPECIFIED rather than restoring whatever mode the window had before
        // onAttach.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED)
    }

    override fun onEmailSelected(email: String) {
        repository
            .updatePrimaryEmail(email)
            .enqueue(object : StandardResponseCallback() {
                // Success needs no follow-up here; any other result calls updateEmailList to pull
                // fresh state and shows the generic error toast.
                override fun onResult(result: Result<Unit>) {
                    if (result !is Result.Success) {
                        updateEmailList()
                        showToast(R.string.unknown_error)
                    }
                }
            })
    }

    override fun onEmailSubmitted(email: String) = updateEmailList()

    /**
     * Asks for confirmation with the remove-email dialog; only the positive button calls
     * removeEmail, whose success refreshes the list and whose failure shows the generic error,
     * while cancel just closes the dialog.
     */
    override fun onMakePrimary(email: String) {
        val context = view?.context ?: return

        AlertDialog.Builder(context)
            .setTitle(R.string.remove_email_alert_title)
            .setMessage(context.getString(R.string.remove_email_alert_description, email))
            .setPositiveButton(R.string.action_remove) { _, _ ->
                repository.removeEmail(email).enqueue(object : StandardResponseCallback() {
                    override fun onResult(result: Result<Unit>) {
                        when (result) {
                            is Result.Success -> updateEmailList()
                            else -> showToast(R.string.unknown_error)
                        }
                    }
                })
            }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .show()
    }

    /**
     * Asks the server to resend the verification mail for this address; the toast says whether it
     * went out, and the list is left as it is.
     */
    override fun onDelete(email: String) {
        repository
            .resendEmailVerificationEmail(email)
            .enqueue(object : StandardResponseCallback() {
                override fun onResult(result: Result<Unit>) {
                    when (result) {
                        is Result.Success -> showToast(R.string.verification_email_sent)
                        else -> showToast(R.string.unknown_error)
                    }
                }
            })
    }

    /**
     * Resubmits whatever value the view model holds now and fetches the viewer again, whose update
     * rebuilds the list.
     */
    private fun updateEmailList() {
        adapter.submitList(viewModel.items.value)
        viewerRepository.fetchViewer()
    }

    private fun showToast(@StringRes message: Int, gravity: Int? = null, duration: Int = Toast.LENGTH_SHORT) {
        // Returns silently when the view is gone, so callbacks that finish after the view is
        // destroyed show nothing.
        val context = view?.context ?: return
        Toast.makeText(context, message, duration).also {
            // A null gravity keeps the toast's default placement; otherwise the toast is placed at
            // that gravity with no offset.
            if (gravity != null) it.setGravity(gravity, 0, 0)
            it.show()
        }
    }

    private fun verifyEmail(verificationToken: String?) {
        if (verificationToken == null) return
        repository
            .verifyEmail(verificationToken)
            .enqueue(object : BaseResponseCallback<VerifyEmailResponse>() {
                override fun onResult(result: Result<VerifyEmailResponse>) {
                    // Branches are checked in order: success, then an error whose code is exactly
                    // "token_revoked", then everything else, all shown centered; an Error with any
                    // other code falls to the verification-failed message.
                    when {
                        result is Result.Success -> showToast(
                            message = R.string.email_verified_description,
                            gravity = Gravity.CENTER
                        )
                        result is Result.Error && result.error == "token_revoked" -> showToast(
                            message = R.string.email_verification_token_revoked,
                            gravity = Gravity.CENTER
                        )
                        else -> showToast(R.string.email_verification_failed, gravity = Gravity.CENTER)
                    }
                }
            })
    }

    /**
     * Builds the view model with no arguments. The cast is unchecked, so it only holds when
     * AccountEmailsViewModel is requested.
     */
    class EmailSettingsViewModelFactory : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(aClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST") // we have to cast value to T due to overriding functions generics
            return AccountEmailsViewModel() as T
        }
    }

    companion object {
        /**
         * Argument key for the token that verifyEmail checks.
         */
        private const val VERIFICATION_TOKEN = "EmailSettingsController.VERIFICATION_TOKEN"
    }
}
