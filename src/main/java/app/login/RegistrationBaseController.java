/*
 * Base for onboarding screens that share an OnboardingViewModel and a LoginCoordinator resolved
 * from Koin. onContextAvailable must run before the view model or mode is used: it fetches the
 * shared view model and records the coordinator's current mode, and until then getSignUpViewModel
 * throws, as does isActiveInRouter whenever the base reports active. setLoading and
 * setContinueButtonEnabled change the current view through fixed view ids and do nothing when
 * there is no view. Two animator listeners reapply the final visibility when a fade ends.
 */
package app.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModel;

import com.zentelor.android.R;
import com.zentelor.android.ui.widget.LoadingButton;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.LazyThreadSafetyMode;

import app.signup.OnboardingViewModel;

import ui.base.BaseController;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public abstract class RegistrationBaseController extends BaseController implements org.koin.core.component.KoinComponent {
    /**
     * Yields the LoginCoordinator, resolved at most once, on the first getLoginCoordinator call.
     */
    private final Lazy modeLazy;
    /**
     * Set in onContextAvailable through setViewModel; read through getSignUpViewModel, which
     * throws while it is still null.
     */
    protected OnboardingViewModel viewModel;
    /**
     * Mode the coordinator was in when onContextAvailable ran; isActiveInRouter compares the
     * current mode against it.
     */
    private LoginCoordinator.LoginMode mode;

    public RegistrationBaseController(Bundle bundle) {
        super(bundle);
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        // LoginCoordinator is looked up on the first getLoginCoordinator call, with null qualifier and
        // parameters, under synchronized lazy initialization.
        this.modeLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ModeLazyInitializer(this, null, null));
    }

    protected final OnboardingViewModel getSignUpViewModel() {
        OnboardingViewModel viewModel = this.viewModel;
        if (viewModel != null) return viewModel;
        // An unset view model throws UninitializedPropertyAccessException here, so the throw null
        // after it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }

    protected final void setViewModel(OnboardingViewModel registrationViewModel) {
        Intrinsics.checkNotNullParameter(registrationViewModel, "<set-?>");
        this.viewModel = registrationViewModel;
    }

    protected final LoginCoordinator getLoginCoordinator() {
        // The first call triggers the Koin lookup; later calls return the same instance held by
        // the lazy value.
        return (LoginCoordinator) this.modeLazy.getValue();
    }

    // Only active while the coordinator is still in the mode this controller was attached in.
    @Override
    public boolean isActiveInRouter() {
        // Example: if the base reports active but the coordinator has moved from the recorded mode
        // to another, this returns false. If the base reports inactive, the mode is never read and
        // nothing throws.
        if (super.isActiveInRouter()) {
            LoginCoordinator.LoginMode currentMode = getLoginCoordinator().getCurrentMode();
            LoginCoordinator.LoginMode mode = this.mode;
            if (mode == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mode");
                throw null;
            }
            if (currentMode == mode) {
                return true;
            }
        }
        return false;
    }

    // Shows progress on the continue button if it is a LoadingButton, otherwise swaps the form for the spinner.
    public final void setLoading(boolean loading) {
        View view = this.getView();
        if (view == null) return;
        // The platform short animation duration in milliseconds, used for both fades below.
        int cfgAnim = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
        
        
        View loggedOutContinueBtn = view.findViewById(R.id.logged_out_continue_button);
        // When the button is a LoadingButton, both branches return, so the form and spinner are
        // left untouched.
        if (loggedOutContinueBtn instanceof LoadingButton) {
            LoadingButton loadingButton = (LoadingButton) loggedOutContinueBtn;
            if (loading) {
                loadingButton.startLoading();
                return;
            } else {
                loadingButton.stopLoading();
                return;
            }
        }
        
        
        ViewGroup loggedOutFormContent = view.findViewById(R.id.logged_out_form_content);
        if (loggedOutFormContent != null) {
            // The form is hidden while loading and shown otherwise, before the fade starts.
            loggedOutFormContent.setVisibility(loading ? View.GONE : View.VISIBLE);
            // Target alpha: 0 fades the form out while loading, 1 fades it in otherwise.
            float descVisible = loading ? 0.0f : 1.0f;
            ViewPropertyAnimator postFloating = loggedOutFormContent.animate();
            // The listener sets the final visibility again once this fade ends.
            postFloating.setDuration(cfgAnim).alpha(descVisible).setListener(new GroupVisibilityListener(loggedOutFormContent, loading));
        }
        // The spinner mirrors the form, shown and faded to alpha 1 while loading, hidden and faded
        // to 0 otherwise; a missing view simply skips its half.
        ProgressBar spinner = view.findViewById(R.id.logged_out_spinner);
        if (spinner != null) {
            spinner.setVisibility(loading ? View.VISIBLE : View.GONE);
            float descVisible = loading ? 1.0f : 0.0f;
            ViewPropertyAnimator postFloating = spinner.animate();
            postFloating.setDuration(cfgAnim).alpha(descVisible).setListener(new SpinnerVisibilityListener(spinner, loading));
        }
    }
    
    /**
     * Only swaps the background drawable: true picks the primary style, false the disabled one;
     * the view's enabled state and visibility are not set here.
     */
    public final void setContinueButtonEnabled(boolean visible) {
        View view = this.getView();
        if (view == null) return;
        View loggedOutContinueBtn = view.findViewById(R.id.logged_out_continue_button);
        if (loggedOutContinueBtn != null) {
            loggedOutContinueBtn.setBackgroundResource(visible ? R.drawable.background_button_primary_large : R.drawable.background_button_primary_large_disabled);
        }
    }

    @Override
    public org.koin.core.Koin getKoin() {
        // ModeLazyInitializer calls this to reach Koin's root scope.
        return org.koin.core.component.KoinComponent.DefaultImpls.getKoin(this);
    }
    
    @Override
    protected void onContextAvailable(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onContextAvailable(context);
        // The view model is looked up by class through sharedViewModelProvider and then stored
        // with setViewModel, which rejects null.
        ViewModel sharedViewModel = this.sharedViewModelProvider().get(OnboardingViewModel.class);
        Intrinsics.checkNotNullExpressionValue(sharedViewModel, "sharedViewModelProvider().get(RegistrationViewModel::class.java)");
        this.setViewModel((OnboardingViewModel) sharedViewModel);
        // Snapshot of the mode at attach time; this call also runs the lazy Koin lookup unless an
        // earlier call already did.
        this.mode = this.getLoginCoordinator().getCurrentMode();
    }
    
    /**
     * Runs when the form fade ends and sets GONE while loading, VISIBLE otherwise, matching what
     * setLoading set before the fade.
     */
    public static final class GroupVisibilityListener extends AnimatorListenerAdapter {
        final ViewGroup group;
        final boolean loading;
    
        GroupVisibilityListener(ViewGroup group, boolean loading) {
            super();
            this.group = group;
            this.loading = loading;
        }
    
        @Override
        public void onAnimationEnd(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");
            this.group.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
     * Spinner counterpart: after its fade ends, sets VISIBLE while loading and GONE otherwise.
     */
    public static final class SpinnerVisibilityListener extends AnimatorListenerAdapter {
        final ProgressBar spinner;
        final boolean loading;

        SpinnerVisibilityListener(ProgressBar spinner, boolean loading) {
            super();
            this.spinner = spinner;
            this.loading = loading;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");
            this.spinner.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Kotlin Function0 that the lazy value calls once; it keeps the component, qualifier and
     * parameters so invoke can ask Koin for a LoginCoordinator.
     */
    public static final class ModeLazyInitializer extends Lambda implements kotlin.jvm.functions.Function0 {
        final org.koin.core.component.KoinComponent koinComponent;
        final org.koin.core.qualifier.Qualifier qualifier;
        final kotlin.jvm.functions.Function0 parameters;

        @Override
        public final Object invoke() {
            org.koin.core.Koin koin = koinComponent.getKoin();
            org.koin.core.qualifier.Qualifier qualifier = this.qualifier;
            kotlin.jvm.functions.Function0 function0 = this.parameters;
            // Resolves by the KClass of LoginCoordinator in the root scope; with the null
            // qualifier and parameters it gets the default definition for that type, and Koin
            // throws if none is registered.
            return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(LoginCoordinator.class), qualifier, function0);
        }

        public ModeLazyInitializer(org.koin.core.component.KoinComponent koinComponent, org.koin.core.qualifier.Qualifier qualifier, kotlin.jvm.functions.Function0 function0) {
            // Arity 0 tells the Kotlin Lambda base that invoke takes no arguments.
            super(0);
            this.koinComponent = koinComponent;
            this.qualifier = qualifier;
            this.parameters = function0;
        }
    }
    
}
