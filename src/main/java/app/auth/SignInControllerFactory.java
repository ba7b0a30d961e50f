/*
 * Hosts the router for the sign-in flow with SignInController as its root. Before any controller
 * asks for it, the constructor obtains SignInViewModel from the activity's ViewModelProviders, so
 * the view model exists at activity scope. Back presses go to the router, and loading state goes
 * to the top controller when that controller is a RegistrationBaseController.
 */
package app.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;

import app.login.RegistrationBaseController;
import app.login.RouterHost;
import app.navigation.RouterUtilsKt;

public final class SignInControllerFactory extends RouterHost {

    public SignInControllerFactory(Activity activity, ViewGroup container, int modeIndex,
                                   Bundle savedInstanceRouterState) {
        super(activity, container, modeIndex, savedInstanceRouterState);
        // Creates the activity-scoped view model shared by the sign-in controllers.
        ViewModelProvider viewModelProvider = ViewModelProviders.of((AppCompatActivity) activity, null);
        SignInViewModel signInViewModel = viewModelProvider.get(SignInViewModel.class);
    }

    @Override
    public Controller getRootController(Bundle bundle) {
        return new SignInController(bundle);
    }

    @Override
    public boolean handleBack() {
        Router router = getRouter();
        // Returns false with no router, leaving the back press for the caller to handle.
        return router == null ? false : router.handleBack();
    }

    @Override
    public void setLoading(boolean isCredentialMode) {
        Router router = getRouter();
        RegistrationBaseController registrationController = null;
        Controller controller;
        if (router == null) {
            controller = null;
        } else {
            controller = RouterUtilsKt.getTopController(router);
        }
        if (controller == null) {
            return;
        }
        if (controller instanceof RegistrationBaseController) {
            registrationController = (RegistrationBaseController) controller;
        }
        if (registrationController == null) {
            return;
        }
        registrationController.setLoading(isCredentialMode);
    }
}
