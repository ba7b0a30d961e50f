/*
 * Runs the sign-in screen where a six-character code is entered to finish authentication. The code
 * field's watcher calls submitCode at six characters, which disables the field and sends either
 * email, password and code, or a pending token and code, to the lazily resolved ThreadsAPI. The
 * reply comes back through handleAuthResult, which clears loading and either passes the account to
 * the login coordinator or re-enables the field. submitCode reads its credentials from the
 * SignInViewModel assigned in onViewCreated, so that must have run first.
 */
package app.auth;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;
import app.login.RegistrationBaseController;
import app.resources.ResourceIds;
import app.text.SimpleTextWatcher;
import app.analytics.ScreenType;
import ui.base.ControllerNavigator;

import com.zentelor.android.R;
import com.zentelor.android.accounts.AuthorizationResponse;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class AuthCodeController extends RegistrationBaseController {
   /**
    * Resolved from Koin on first read through AuthServiceInitializer; SYNCHRONIZED mode lets only
    * one thread run the lookup.
    */
   private final Lazy authService;
   /**
    * Assigned in onViewCreated; submitCode reads email, password and pending token from it and
    * throws if it is still unset.
    */
   private SignInViewModel viewModel;

   public AuthCodeController(Bundle bundle) {
      super(bundle);
      Intrinsics.checkNotNullParameter(bundle, "bundle");
      this.authService = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new AuthCodeController.AuthServiceInitializer(this, (Qualifier)null, (Function0)null));
   }

   private final ThreadsAPI getAuthService() {
      return (ThreadsAPI)this.authService.getValue();
   }

   /**
    * Loading is cleared first in every case. Only a Success carrying an
    * AuthorizationResponse.Account ends the step, by handing the account to the login coordinator.
    * A Success with another response type, or an Error, goes through enableCodeInput, which shows
    * the code error message and lets the user retype. A Failure shows a short unknown-error toast
    * and re-enables the field without showing that message.
    */
   private final void handleAuthResult(Result<AuthorizationResponse> result) {
      this.setLoading(false);
      if (result instanceof Result.Success) {
         Result.Success success = (Result.Success)result;
         if (success.getValue() != null) {
            AuthorizationResponse response = (AuthorizationResponse)success.getValue();
            if (response instanceof AuthorizationResponse.Account) {
               this.getLoginCoordinator().onAccountReceived(((AuthorizationResponse.Account)response).getAccount());
            } else {
               this.enableCodeInput();
            }

            // Returning here keeps a handled success from reaching the Error and Failure checks
            // below.
            return;
         }
      }

      if (result instanceof Result.Error) {
         this.enableCodeInput();
      } else if (result instanceof Result.Failure) {
         // The reply can arrive when the controller no longer has a view, so each lookup is
         // null-checked.
         View view = this.getView();
         if (view != null) {
            Toast.makeText(view.getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            EditText codeInput = (EditText)view.findViewById(ResourceIds.code);
            if (codeInput != null) {
               codeInput.setEnabled(true);
               codeInput.requestFocus();
            }
         }
      }

   }

   /**
    * Back button handler; navigates back from this controller.
    */
   private static final void onBackClick(AuthCodeController controller, View clickedView) {
      Intrinsics.checkNotNullParameter(controller, "this$0");
      ControllerNavigator.navigateBack(controller);
   }

   /**
    * Passing false to setMessageVisibility makes the code error message visible; the field that
    * submitCode disabled is then re-enabled and focused.
    */
   private final void enableCodeInput() {
      this.setMessageVisibility(false);
      View view = this.getView();
      EditText codeInput;
      if (view == null) {
         codeInput = null;
      } else {
         codeInput = (EditText)view.findViewById(ResourceIds.code);
      }

      if (codeInput != null) {
         codeInput.setEnabled(true);
         codeInput.requestFocus();
      }

   }

   /**
    * Passing true sets the message to GONE and passing false sets it to VISIBLE. Returns the
    * message view, or null when there is no view or no such child.
    */
   private final TextView setMessageVisibility(boolean enabled) {
      View view = this.getView();
      TextView message;
      if (view == null) {
         message = null;
      } else {
         message = (TextView)view.findViewById(ResourceIds.codeError);
         if (message != null) {
            byte visibility;
            if (enabled) {
               visibility = View.GONE;
            } else {
               visibility = View.VISIBLE;
            }

            message.setVisibility(visibility);
         }
      }

      return message;
   }

   /**
    * Does nothing when the view or its code field is absent. Email and password together take
    * priority: when both are set, auth(email, password, code) is sent; otherwise a pending token
    * alone leads to magicAuth(token, code); with neither, the error message is shown. The field is
    * disabled and unfocused first so the code cannot change while a request is in flight.
    */
   private final void submitCode(String code) {
      View view = this.getView();
      EditText codeInput;
      if (view == null) {
         codeInput = null;
      } else {
         codeInput = (EditText)view.findViewById(ResourceIds.code);
      }

      if (codeInput != null) {
         codeInput.setEnabled(false);
         codeInput.clearFocus();
         SignInViewModel model = this.viewModel;
         if (model == null) {
            // Each read of the view model repeats this check, so calling submitCode before
            // onViewCreated has assigned it throws.
            Intrinsics.throwUninitializedPropertyAccessException("signInViewModel");
            throw null;
         } else {
            String email = model.getEmail();
            model = this.viewModel;
            if (model == null) {
               Intrinsics.throwUninitializedPropertyAccessException("signInViewModel");
               throw null;
            } else {
               String password = model.getPassword();
               model = this.viewModel;
               if (model == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("signInViewModel");
                  throw null;
               } else {
                  String pendingToken = model.getPendingToken();
                  if (email != null && password != null) {
                     // Loading stays on until handleAuthResult runs from the callback.
                     this.setLoading(true);
                     this.getAuthService().auth(email, password, code).enqueue(new BaseResponseCallback<AuthorizationResponse>() {
                        @Override
                        public void onResult(Result<AuthorizationResponse> result) {
                           Intrinsics.checkNotNullParameter(result, "result");
                           AuthCodeController.this.handleAuthResult(result);
                        }
                     });
                  } else if (pendingToken != null) {
                     this.setLoading(true);
                     this.getAuthService().magicAuth(pendingToken, code).enqueue(new BaseResponseCallback<AuthorizationResponse>() {
                        @Override
                        public void onResult(Result<AuthorizationResponse> result) {
                           Intrinsics.checkNotNullParameter(result, "result");
                           AuthCodeController.this.handleAuthResult(result);
                        }
                     });
                  } else {
                     this.setMessageVisibility(false);
                  }

               }
            }
         }
      }
   }

   @Override
   public ScreenType getScreenType() {
      return ScreenType.SIGN_IN_AUTHENTICATOR_CODE;
   }

   @Override
   protected void onViewCreated(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view);
      // submitCode reads its email, password and pending token from the instance obtained here.
      Class viewModelClass = SignInViewModel.class;
      ViewModel provided = this.sharedViewModelProvider().get(viewModelClass);
      Intrinsics.checkNotNullExpressionValue(provided, "sharedViewModelProvider().get(SignInViewModel::class.java)");
      this.viewModel = (SignInViewModel)provided;
   }

   @Override
   protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      Intrinsics.checkNotNullParameter(container, "container");
      // Inflated without attaching to the container; the back button and code field get their
      // listeners here.
      View view = inflater.inflate(R.layout.controller_signin_authentication_code, container, false);
      Button backButton = (Button)view.findViewById(ResourceIds.backButton);
      backButton.setOnClickListener(clickedView -> onBackClick(this, clickedView));
      EditText codeInput = (EditText)view.findViewById(ResourceIds.code);
      codeInput.addTextChangedListener(new SimpleTextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
            // Every edit hides the code error message first, so a message shown after a rejected
            // code disappears once the user starts retyping.
            AuthCodeController.this.setMessageVisibility(true);
            // The code is submitted as soon as its sixth character is entered
            if (String.valueOf(editable).length() == 6) {
               // Deleting one character and typing another brings the length back to six and
               // submits again, which is how a rejected code is retried.
               AuthCodeController.this.submitCode(String.valueOf(editable));
            }

         }
      });
      Intrinsics.checkNotNullExpressionValue(view, "view");
      return view;
   }

   // Resolves the ThreadsAPI instance from Koin when the lazy value is first read
   public static final class AuthServiceInitializer extends Lambda implements Function0 {
      /**
       * Component whose Koin container is queried; here the owning controller.
       */
      final KoinComponent $this_inject;
      final Qualifier $qualifier;
      final Function0 $parameters;

      @Override
      public final Object invoke() {
         Koin koin = this.$this_inject.getKoin();
         Qualifier qualifier = this.$qualifier;
         Function0 parameters = this.$parameters;
         // Looks up ThreadsAPI in the root scope with the null qualifier and null parameters the
         // controller passes.
         return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), qualifier, parameters);
      }

      public AuthServiceInitializer(KoinComponent component, Qualifier qualifier, Function0 parameters) {
         // Arity 0 matches Function0, the no-argument factory the lazy delegate calls.
         super(0);
         this.$this_inject = component;
         this.$qualifier = qualifier;
         this.$parameters = parameters;
      }
   }
}
