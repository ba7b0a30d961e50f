/*
 * Coordinates the login screen's two modes, sign-in and sign-up, each backed by a RouterHost
 * stored under its mode index. attach must run first: it keeps a weak reference to the activity,
 * gets the view models, registers both hosts and shows sign-in. switchMode then hides one host and
 * shows the other, and the current host receives pushed controllers, back presses and loading
 * state. handleDeepLink picks a route from the link's first path segment and calls switchMode, the
 * view models or the auth API. Successful auth callbacks add the account and restart the app
 * through finish, and links that match no route open in the browser.
 */
package app.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast
import accounts.persistence.AuthService
import androidx.lifecycle.ViewModelProviders
import app.api.BaseResponseCallback
import app.api.Result
import app.api.ThreadsAPI
import app.auth.AuthCodeController
import app.auth.ResetPasswordController
import app.auth.SignInControllerFactory
import app.auth.SignInViewModel
import app.core.CustomTabsLauncher
import app.core.FeatureFlag
import app.core.RemoteFeatureFlags
import app.resources.AccountService
import com.bluelinelabs.conductor.Controller
import com.zentelor.android.LaunchActivity
import com.zentelor.android.LoginActivity
import com.zentelor.android.R
import com.zentelor.android.accounts.Account
import com.zentelor.android.accounts.AuthorizationResponse
import app.signup.OnboardingViewModel as RegistrationViewModel
import app.signup.SignUpCoordinator
import java.lang.ref.WeakReference
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class LoginCoordinator : KoinComponent, SignUpCoordinator.Delegate {

    /**
     * Resolved from Koin on first use; the synchronized lazy means two threads touching it first
     * still get a single resolved instance.
     */
    private val authService: AuthService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<AuthService>() }
    private val accountService: AccountService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<AccountService>() }
    private val preferences: RemoteFeatureFlags by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<RemoteFeatureFlags>() }
    private val authRepository: ThreadsAPI by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<ThreadsAPI>() }

    override fun setCredentialMode(active: Boolean) {
        // If the activity has already been collected, the call is skipped.
        activityReference.get()?.setToggleEnabled(active)
    }

    /**
     * Keyed by RouterHost.modeIndex and read with LoginMode.index; registering another host with
     * the same index replaces the earlier one.
     */
    private val coordinators = mutableMapOf<Int, RouterHost>()
    /**
     * Until attach sets this, switchMode returns at once, so no host is shown or hidden.
     */
    private var attached = false
    /**
     * Assigned only inside switchMode, so it stays uninitialized until the first switch after
     * attach.
     */
    lateinit var currentMode: LoginMode
        private set
    private lateinit var viewModel: RegistrationViewModel
    private lateinit var signInViewModel: SignInViewModel
    /**
     * Every use calls get() and returns early on null, so a destroyed activity turns these calls
     * into no-ops.
     */
    private lateinit var activityReference: WeakReference<LoginActivity>

    /**
     * Runs for the sign-up delegate callback and, through onAccountReceived, for accounts returned
     * by deep-link auth.
     */
    override fun onAccountReady(account: Account) {
        authService.addAccount(account)
        accountService.refresh()
    }

    /**
     * SIGN_IN maps to 0 and SIGN_UP to 1; the same numbers key the coordinators map and are passed
     * to the activity's toggle.
     */
    enum class LoginMode(private val value: Int) {
        SIGN_IN(0),
        SIGN_UP(1);

        val index: Int get() = value
    }

    private fun registerCoordinators(vararg host: RouterHost) {
        host.forEach {
            coordinators[it.modeIndex] = it
        }
    }

    /**
     * Throws IllegalStateException when no host is registered for the mode, and reading
     * currentMode before the first switch throws as well.
     */
    private fun currentCoordinator(): RouterHost =
        coordinators[currentMode.index] ?: error("missing coordinator for $currentMode")

    fun attach(
        activity: LoginActivity,
        signInContainer: ViewGroup,
        signUpContainer: ViewGroup,
        savedInstanceState: Bundle?,
    ) {
        // Set before switchMode at the end of this method; otherwise that call would return early
        // and no host would be shown.
        attached = true
        activityReference = WeakReference(activity)
        ViewModelProviders.of(activity, null).run {
            viewModel = get(RegistrationViewModel::class.java)
            signInViewModel = get(SignInViewModel::class.java)
        }
        // The sign-in host is registered at index 0 and the sign-up host at index 1.
        val startMode = LoginMode.SIGN_IN
        registerCoordinators(
            SignInControllerFactory(
                activity,
                signInContainer,
                startMode.index,
                savedInstanceState,
            ),
            SignUpCoordinator(
                activity,
                signUpContainer,
                LoginMode.SIGN_UP.index,
                savedInstanceState,
                this,
            ),
        )
        // currentMode is still uninitialized here, so switchMode skips hide and only shows the
        // sign-in host.
        switchMode(startMode)
        // Clears loading on whichever host is current, which covers the loading state set by the
        // signUp link route; only a successful verification moves to sign-up.
        viewModel.tokenVerified.addObserver(activity) { success ->
            currentCoordinator().setLoading(false)
            if (success) {
                switchMode(LoginMode.SIGN_UP)
            }
        }
    }

    /**
     * groupId may be null and is still put in the extra. The clear-task flags leave the launch
     * activity as the only activity in the new task.
     */
    override fun finish(groupId: String?) {
        val activity = activityReference.get() ?: return
        val startAppIntent = Intent(activity, LaunchActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startAppIntent.action = "navigate_to_group"
        startAppIntent.putExtra("groupID", groupId)
        activity.startActivity(startAppIntent)
        activity.finish()
        // The default passed is false, so an unset flag also reads as disabled and gets an
        // explicit false override saved.
        if (!preferences.isEnabled(FeatureFlag.ENABLE_SIGN_UP, false)) {
            preferences.saveOverride(FeatureFlag.ENABLE_SIGN_UP, false)
        }
    }

    /**
     * The toast uses the content view's context; if that view is not found, nothing is shown.
     */
    override fun showError(messageId: Int) {
        val activity = activityReference.get() ?: return
        val container = activity.findViewById<ViewGroup?>(android.R.id.content)
        container?.let {
            Toast.makeText(it.context, messageId, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stores the account, then restarts the app through the delegate's finish.
     */
    fun onAccountReceived(account: Account) {
        onAccountReady(account)
        finish()
    }

    /**
     * Checks run in order and the first match wins; for example "/magic/abc" signs in with token
     * "abc", and "/reset/xyz" opens password reset with token "xyz".
     */
    fun handleDeepLink(uri: Uri) {
        val segments = uri.pathSegments
        if (segments.size > 1 && segments[0] == "magic" && segments[1] != null) {
            switchMode(LoginMode.SIGN_IN)
            val magicToken = segments[1]
            // The callback runs later and pushes onto whatever host is current at that moment, not
            // necessarily the sign-in host chosen above.
            authRepository.magicAuth(loginToken = magicToken)
                .enqueue(object : BaseResponseCallback<AuthorizationResponse>() {
                    override fun onResult(result: Result<AuthorizationResponse>) {
                        when (result) {
                            is Result.Success -> {
                                when (val response = result.value) {
                                    is AuthorizationResponse.Account -> onAccountReceived(response.account)
                                    is AuthorizationResponse.AdditionalFactorRequired -> {
                                        // Keeps the magic token so the pushed code screen can
                                        // finish the second factor.
                                        signInViewModel.setPendingToken(magicToken)
                                        pushController(AuthCodeController(Bundle()))
                                    }
                                    else -> {
                                        // Any other response is ignored
                                    }
                                }
                            }
                            is Result.Error -> showError(R.string.unknown_error)
                        }
                    }
                })
        } else if (segments.size > 1 && segments[0] == "reset" && segments[1] != null) {
            switchMode(LoginMode.SIGN_IN)
            val args = Bundle()
            args.putString("ResetPasswordController.KEY_PASSWORD_RESET_TOKEN", segments[1])
            pushController(ResetPasswordController(args))
        } else if (segments.size > 1 && segments[0] == "start" && segments[1] != null) {
            switchMode(LoginMode.SIGN_UP)
            getSignUpCoordinator().setLoading(true)
            viewModel.activateAccount(segments[1])
        } else if (segments.size == 3 && segments[0] == "invitation") {
            switchMode(LoginMode.SIGN_UP)
            viewModel.setInvitationLink(segments[1], segments[2])
        } else if (segments.size > 0 && segments[0] == "signUp" && uri.getQueryParameter("code") != null) {
            val token = uri.getQueryParameter("code")
            currentCoordinator().setLoading(true)
            // The condition above already checked that "code" is non-null.
            viewModel.verifyToken(token!!)
        } else if (segments.size > 0 && segments[0] == "emailInvitation") {
            // Without an "activate" parameter the link is dropped and does not fall through to the
            // browser; a missing invitationID is passed as null.
            val token = uri.getQueryParameter("activate")
            if (token != null) {
                viewModel.setInvitationEmail(uri.getQueryParameter("invitationID"))
                switchMode(LoginMode.SIGN_UP)
                getSignUpCoordinator().setLoading(true)
                viewModel.activateAccount(token)
            }
        } else if (segments.size > 2 && segments[0] == "saml") {
            if (segments[1] == "signin" && segments[2] != null) {
                authRepository.ssoMagicAuth(ssoLoginToken = segments[2])
                    .enqueue(object : BaseResponseCallback<AuthorizationResponse>() {
                        override fun onResult(result: Result<AuthorizationResponse>) {
                            when (result) {
                                is Result.Success -> {
                                    when (val response = result.value) {
                                        is AuthorizationResponse.Account -> onAccountReceived(response.account)
                                        else -> showError(R.string.unknown_error)
                                    }
                                }
                                else -> showError(R.string.unknown_error)
                            }
                        }
                    })
            } else if (segments[1] == "signup" && segments[2] != null) {
                switchMode(LoginMode.SIGN_UP)
                getSignUpCoordinator().setLoading(true)
                viewModel.activateAccount(segments[2])
            }
        } else if (segments.size > 1 && segments[0] == "sso") {
            switchMode(LoginMode.SIGN_UP)
            getSignUpCoordinator().setLoading(true)
            viewModel.lookupSignInOptions(segments[1])
        } else {
            // This is the fallback for any link not matched above; nothing happens without a live
            // activity.
            val activity = activityReference.get() ?: return
            CustomTabsLauncher.INSTANCE.openInBrowser(activity, uri)
        }
    }

    fun canGoBack(): Boolean {
        return currentCoordinator().handleBack()
    }

    fun pushController(controller: Controller) {
        currentCoordinator().pushController(controller)
    }

    /**
     * Hides the previous host, updates the mode, then shows the new one, so switching to the
     * current mode hides and re-shows the same host.
     */
    fun switchMode(mode: LoginMode, animated: Boolean = true) {
        if (!attached) return

        if (this::currentMode.isInitialized) {
            currentCoordinator().hide()
        }

        currentMode = mode
        currentCoordinator().show()
        // With animated false the activity's toggle is not updated to the new index.
        if (animated) {
            val activity = activityReference.get() ?: return
            activity.setToggleIndex(currentMode.index)
        }
    }

    /**
     * Throws ClassCastException if the host at index 1 is not a SignUpCoordinator; attach always
     * registers one there.
     */
    fun getSignUpCoordinator(): SignUpCoordinator =
        coordinators[LoginMode.SIGN_UP.index] as SignUpCoordinator

}
