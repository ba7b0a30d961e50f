/*
 * Lets the user request a passwordless sign-in email. The address in the form input is checked,
 * sent through ThreadsAPI.sendPasswordlessLoginEmail, and on success the screen turns into a
 * confirmation with a resend button. An "email" string in the args is copied into the input in
 * onCreateView and then submitted once in onViewCreated. That order matters, because the submit
 * reads the input rather than the args. Back navigation and the submit button are wired in
 * onCreateView, and every request goes through submitEmail.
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
import app.viewutil.isTextValidEmail
import com.google.android.material.textfield.TextInputEditText
import com.zentelor.android.R
import ui.base.ControllerNavigator

class MagicLinkController(
        args: Bundle
) : RegistrationBaseController(args) {

    /**
     * Resolved from Koin on first use rather than when the controller is constructed.
     */
    private val authService by lazy {
        getKoin().get<ThreadsAPI>()
    }

    /**
     * Keeps the automatic submit to at most once per controller instance, even if the view is
     * created again.
     */
    private var emailAutoSubmitted = false

    companion object {}

    override fun getScreenType(): ScreenType {
        return ScreenType.SIGN_IN_MAGIC_LINK
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup,
            savedViewState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.controller_magic_link, container, false)

        view.findViewById<Button>(ResourceIds.BACK_BUTTON).setOnClickListener(this::goBack)
        // The same button sends the first request and, after a success, resends it.
        view.findViewById<Button>(ResourceIds.SUBMIT_BUTTON).setOnClickListener(this::onResendClicked)
        var email = args.getString("email")
        if (email != null) {
            view.findViewById<TextInputEditText>(ResourceIds.FORM_INPUT).setText(email)
        }

        return view
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        if (args.getString("email") != null && !emailAutoSubmitted) {
            // Runs during view creation, so an email passed in args triggers the request the
            // first time the screen is built.
            emailAutoSubmitted = true
            submitEmail()
        }
    }

    private fun goBack(view: View) {
        ControllerNavigator.navigateBack(this)
    }

    private fun onResendClicked(view: View) {
        submitEmail()
    }

    /**
     * If validation fails, only an error is set on the input and nothing is sent. Otherwise
     * loading is shown until the callback clears it, whatever the result.
     */
    private fun submitEmail() = withView { view ->
        if (!view.findViewById<TextInputEditText>(ResourceIds.FORM_INPUT).isTextValidEmail()) {
            view.findViewById<TextInputEditText>(ResourceIds.FORM_INPUT).error = view.context.getString(R.string.error_invalid_email)
        } else {
            setLoading(true)
            val email = view.findViewById<TextInputEditText>(ResourceIds.FORM_INPUT).text.toString()
            authService.sendPasswordlessLoginEmail(email)
                    .enqueue(object : StandardResponseCallback() {
                        override fun onResult(result: Result<Unit>) {
                            setLoading(false)
                            // Error and Failure are handled alike, with a generic toast.
                            when (result) {
                                is Result.Error,
                                is Result.Failure -> {
                                    withView { view ->
                                        Toast.makeText(view.context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                                    }
                                }
                                is Result.Success -> {
                                    view.findViewById<Button>(ResourceIds.SUBMIT_BUTTON).text = view.context.getString(R.string.action_resend_link)
                                    view.findViewById<TextView>(ResourceIds.DESCRIPTION_TEXT_VIEW).text = view.context.getString(R.string.description_email_sent, email)
                                    // Hiding the input keeps its text, so a later resend click
                                    // submits the same address again.
                                    view.findViewById<TextInputEditText>(ResourceIds.FORM_INPUT).visibility = View.GONE
                                }
                            }
                        }
                    })
        }
    }
}
