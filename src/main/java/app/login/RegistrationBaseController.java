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

import hd.i_2;
import hd.k_2;

import kotlin.LazyThreadSafetyMode;

import app.signup.RegistrationViewModel;

import ui.base.BaseController;

import util.core.j_2;
import util.core.l_2;
import util.core.u_2;

/**
 * Base for registration screens. It shares one RegistrationViewModel and remembers the
 * LoginCoordinator mode that was current when its context became available.
 */
public abstract class RegistrationBaseController extends BaseController implements jh.a_2 {
    private final i_2 modeLazy;
    protected RegistrationViewModel viewModel;
    private LoginCoordinator.LoginMode mode;

    public RegistrationBaseController(Bundle bundle) {
        super(bundle);
        j_2.f(bundle, "bundle");
        // LoginCoordinator is looked up on the first getModeStore call, with null qualifier and
        // parameters, under synchronized lazy initialization.
        this.modeLazy = k_2.a(LazyThreadSafetyMode.SYNCHRONIZED, new ModeLazyInitializer(this, null, null));
    }

    /**
     * Fails rather than returning null if read before onContextAvailable has assigned the field.
     */
    protected final RegistrationViewModel getViewModel() {
        RegistrationViewModel viewModel = this.viewModel;
        if (viewModel != null) return viewModel;
        j_2.r("viewModel");
        throw null;
    }

    protected final void setViewModel(RegistrationViewModel registrationViewModel) {
        j_2.f(registrationViewModel, "<set-?>");
        this.viewModel = registrationViewModel;
    }

    protected final LoginCoordinator getModeStore() {
        return (LoginCoordinator) this.modeLazy.getValue();
    }

    // Only active while the coordinator is still in the mode this controller was attached in.
    @Override
    public boolean isActiveInRouter() {
        if (super.isActiveInRouter()) {
            LoginCoordinator.LoginMode currentMode = getModeStore().getCurrentMode();
            LoginCoordinator.LoginMode mode = this.mode;
            // mode is only assigned in onContextAvailable, so this check fails for a controller
            // that has not reached that point.
            if (mode == null) {
                j_2.r("mode");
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
        View view = this.P1();
        if (view == null) return;
        // Used as the duration, in milliseconds, of both the form and spinner fades.
        int cfgAnim = view.getResources().getInteger(17694720);
        
        
        View loggedOutContinueBtn = view.findViewById(R.id.logged_out_continue_button);
        // A LoadingButton shows the loading state itself, so the form and spinner are left
        // untouched in that case.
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
            // 8 is View.GONE and 0 is View.VISIBLE. The form is hidden while loading and shown
            // otherwise, before the fade starts.
            loggedOutFormContent.setVisibility(loading ? 8 : 0);
            float descVisible = loading ? 0.0f : 1.0f;
            ViewPropertyAnimator postFloating = loggedOutFormContent.animate();
            // The listener applies the same final visibility again when the fade ends.
            postFloating.setDuration(cfgAnim).alpha(descVisible).setListener(new GroupVisibilityListener(loggedOutFormContent, loading));
        }
        ProgressBar spinner = view.findViewById(R.id.logged_out_spinner);
        if (spinner != null) {
            spinner.setVisibility(loading ? 0 : 8);
            float descVisible = loading ? 1.0f : 0.0f;
            ViewPropertyAnimator postFloating = spinner.animate();
            postFloating.setDuration(cfgAnim).alpha(descVisible).setListener(new SpinnerVisibilityListener(spinner, loading));
        }
    }
    
    /**
     * Only the background drawable changes. The view's enabled and clickable state stay as they
     * are.
     */
    public final void setContinueButtonEnabled(boolean visible) {
        View view = this.P1();
        if (view == null) return;
        View loggedOutContinueBtn = view.findViewById(R.id.logged_out_continue_button);
        if (loggedOutContinueBtn != null) {
            loggedOutContinueBtn.setBackgroundResource(visible ? R.drawable.background_button_primary_large : R.drawable.background_button_primary_large_disabled);
        }
    }

    @Override
    public ih.a_2 getKoin() {
        return jh.a_2.a_3.a(this);
    }
    
    @Override
    protected void onContextAvailable(Context context) {
        j_2.f(context, "context");
        super.onContextAvailable(context);
        ViewModel sharedViewModel = this.sharedViewModelProvider().a(RegistrationViewModel.class);
        j_2.e(sharedViewModel, "sharedViewModelProvider().get(RegistrationViewModel::class.java)");
        this.setViewModel((RegistrationViewModel) sharedViewModel);
        // The mode is captured once. If the coordinator later switches mode, isActiveInRouter
        // returns false for this controller.
        this.mode = this.getModeStore().getCurrentMode();
    }
    
    /**
     * On fade end, sets the form to GONE while loading and VISIBLE otherwise.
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
            j_2.f(animation, "animation");
            this.group.setVisibility(loading ? 8 : 0);
        }
    }
    
    /**
     * On fade end, sets the spinner to VISIBLE while loading and GONE otherwise, the reverse of
     * the form.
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
            j_2.f(animation, "animation");
            this.spinner.setVisibility(loading ? 0 : 8);
        }
    }

    /**
     * Resolves LoginCoordinator from the container returned by getKoin, using the stored qualifier
     * and parameters.
     */
    public static final class ModeLazyInitializer extends l_2 implements td.a_2 {
        final jh.a_2 koinComponent;
        final rh.a_2 qualifier;
        final td.a_2 parameters;

        @Override
        public final Object invoke() {
            ih.a_2 koin = koinComponent.getKoin();
            rh.a_2 qualifier = this.qualifier;
            td.a_2 function0 = this.parameters;
            return koin.d().i().g(u_2.b(LoginCoordinator.class), qualifier, function0);
        }

        public ModeLazyInitializer(jh.a_2 koinComponent, rh.a_2 qualifier, td.a_2 function0) {
            super(0);
            this.koinComponent = koinComponent;
            this.qualifier = qualifier;
            this.parameters = function0;
        }
    }
    
}
