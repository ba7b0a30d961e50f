/*
 * Sets a new password using a reset token carried in the controller's args. submitNewPassword
 * rejects passwords shorter than eight characters and otherwise sends the password and token
 * through ThreadsAPI.resetPasswordWithToken. On success resetCompleted flips and the same button
 * becomes a way back, so its next click navigates back instead of submitting again.
 */
package app.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import app.analytics.ScreenType
import app.api.ThreadsAPI
import app.api.StandardResponseCallback
import app.api.Result
import app.login.RegistrationBaseController
import app.resources.ResourceIds
import com.google.android.material.textfield.TextInputEditText
import com.zentelor.android.R
import ui.base.ControllerNavigator

class ResetPasswordController(
        bundle: Bundle
) : RegistrationBaseController(bundle) {

    private val authService by lazy {
        getKoin().get<ThreadsAPI>()
    }
    /**
     * Read from args on first access. Submitting needs it to be present, because the !! turns a
     * missing token into an exception.
     */
    private val passwordResetToken by lazy {
        args.getString(KEY_PASSWORD_RESET_TOKEN)
    }
    /**
     * Switches the submit button from sending a request to navigating back once a reset has
     * succeeded.
     */
    private var resetCompleted = false

    companion object {
        /**
         * Bundle key under which the reset token is read from args.
         */
        private const val KEY_PASSWORD_RESET_TOKEN = "ResetPasswordController.KEY_PASSWORD_RESET_TOKEN"
    }

    override fun getScreenType(): ScreenType {
        return ScreenType.SIGN_IN_RESET_PASSWORD
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup,
            savedViewState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.controller_reset_password, container, false)

        view.findViewById<Button>(ResourceIds.BACK_BUTTON).setOnClickListener(this::goBack)
        view.findViewById<Button>(ResourceIds.RESET_PASSWORD_BUTTON).setOnClickListener(this::onSubmitClicked)

        return view
    }

    private fun goBack(view: View) {
        ControllerNavigator.navigateBack(this)
    }

    private fun onSubmitClicked(view: View) {
        submitNewPassword()
    }

    private fun submitNewPassword() = withView { view ->
        if (resetCompleted) {
            ControllerNavigator.navigateBack(this)
        } else {
            // Elvis binds tighter than <, so a null text counts as length 0 and is rejected. For
            // example, 7 characters fail and 8 pass.
            if (view.findViewById<TextInputEditText>(ResourceIds.PASSWORD_INPUT).text?.length ?: 0 < 8) {
                view.findViewById<TextInputEditText>(ResourceIds.PASSWORD_INPUT).error = view.context.getString(R.string.error_invalid_password)
            } else {
                // Loading is turned on before the request and turned off in the callback for every
                // result.
                setLoading(true)
                val newPassword = view.findViewById<TextInputEditText>(ResourceIds.PASSWORD_INPUT).text.toString()
                authService.resetPasswordWithToken(newPassword, passwordResetToken!!)
                        .enqueue(object : StandardResponseCallback() {
                            override fun onResult(result: Result<Unit>) {
                                setLoading(false)
                                when (result) {
                                    is Result.Error,
                                    is Result.Failure -> {
                                        // Error and Failure both show the same generic toast.
                                        showError()
                                    }
                                    is Result.Success -> {
                                        // Set before the views change, so the next click on the
                                        // relabeled button takes the navigate-back branch.
                                        resetCompleted = true
                                        view.findViewById<Button>(ResourceIds.RESET_PASSWORD_BUTTON).text = view.context.getString(R.string.action_back_to_login)
                                        view.findViewById<TextView>(ResourceIds.DESCRIPTION_TEXT_VIEW).text = view.context.getString(R.string.description_reset_password_success)
                                        view.findViewById<TextInputEditText>(ResourceIds.PASSWORD_INPUT).visibility = View.GONE
                                    }
                                }
                            }
                        })
            }
        }
    }

    private fun showError() = withView { view ->
        Toast.makeText(view.context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
    }
}
