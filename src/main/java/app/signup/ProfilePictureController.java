/*
 * Runs the profile-picture step of sign-up, where the user picks one gallery image that is
 * previewed and remembered as a path, then uploads it or skips. Picking checks storage read
 * permission first and calls pickImage again once the request returns granted. Uploading disables
 * skip, shows loading and waits for the view model's profile-picture-uploaded value, observed from
 * onViewCreated until onDestroyView. True advances the coordinator; false restores the buttons and
 * shows an error toast. Without a picked image or a user id, save stores the path and advances
 * directly.
 */
package app.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentelor.android.R;
import com.zentelor.android.ui.widget.LoadingButton;

import de.hdodenhof.circleimageview.CircleImageView;

import com.esafirm.imagepicker.features.ImagePicker;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;

import java.util.Map;

import app.login.RegistrationBaseController;

import com.esafirm.imagepicker.model.Image;

import app.mentions.ImagePickerHandler;

import app.resources.ResourceIds;

import app.analytics.ScreenType;
import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function0;

public final class ProfilePictureController extends RegistrationBaseController {
    private final Lazy viewModel = LazyKt.lazy(new Function0<SignUpCoordinator>() {
        @Override
        public final SignUpCoordinator invoke() {
            return getLoginCoordinator().getSignUpCoordinator();
        }
    });
    /**
     * Set only from a picker result, so it stays null until the user picks an image; as a field it
     * survives view recreation.
     */
    private String imageUri;

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SIGN_UP_PROFILE_PICTURE;
    }

    @Override
    public Map<String, String> getScreenParams() {
        return MapsKt.mapOf(TuplesKt.to("sign_up_source", getSignUpViewModel().getSignUpFlow().getSourceName()));
    }

    public ProfilePictureController(Bundle bundle) {
        super(bundle);
    }

    private final SignUpCoordinator getViewModel() {
        return (SignUpCoordinator) viewModel.getValue();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View view = inflater.inflate(R.layout.controller_signup_uploadphoto, container, false);
        ((LinearLayout) view.findViewById(ResourceIds.uploadPhotoLayout)).setOnClickListener(v -> onPickClicked(this, v));
        ((Button) view.findViewById(ResourceIds.uploadPhotoButton)).setOnClickListener(v -> onPickFallbackClicked(this, v));
        ((LoadingButton) view.findViewById(ResourceIds.nextButton)).setOnClickListener(v -> onSaveClicked(this, v));
        ((Button) view.findViewById(ResourceIds.skipButton)).setOnClickListener(v -> onSkipClicked(this, v));
        ((TextView) view.findViewById(ResourceIds.titleText)).setText(view.getContext().getString(R.string.title_profile_pic));
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // The observer is bound to this controller and removed in onDestroyView, so a recreated
        // view registers again without leaving the old observer attached.
        getSignUpViewModel().getProfilePictureUploaded().observe(this, succeeded -> onUploadResult(this, view, succeeded));
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);
        getSignUpViewModel().getProfilePictureUploaded().removeObservers(this);
    }

    private static final void onUploadResult(ProfilePictureController controller, View view, Boolean succeeded) {
        // succeeded is unboxed directly, so a null value posted by the view model would throw
        // here.
        if (succeeded.booleanValue()) {
            controller.getViewModel().advance();
            return;
        }
        controller.setUploading(false);
        Context context = view.getContext();
        if (context != null) {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(context, R.string.unknown_error, 0).show();
        }
    }

    private static final void onPickClicked(ProfilePictureController controller, View view) {
        controller.pickImage();
    }

    private static final void onPickFallbackClicked(ProfilePictureController controller, View view) {
        controller.pickImage();
    }

    private static final void onSaveClicked(ProfilePictureController controller, View view) {
        controller.saveProfilePicture();
    }

    private static final void onSkipClicked(ProfilePictureController controller, View view) {
        controller.skipUpload();
    }

    private final void saveProfilePicture() {
        String profilePic = imageUri;
        String imageFileName = getSignUpViewModel().getUserId();
        // With no image the stored path is null; with an image but no user id the local path is
        // stored without uploading. Either way the step advances at once instead of waiting for
        // the observer.
        if (profilePic == null || imageFileName == null) {
            getSignUpViewModel().setProfilePicPath(profilePic);
            getViewModel().advance();
            return;
        }
        // Skip is disabled while the upload is pending; the observer re-enables it on failure and
        // advances on success.
        setUploading(true);
        getSignUpViewModel().uploadProfilePicture(profilePic);
    }

    private final void skipUpload() {
        getViewModel().advance();
    }

    private final void pickImage() {
        Context context;
        View view = getView();
        if (view == null) {
            context = null;
        } else {
            context = view.getContext();
        }
        // With no view there is no context for the picker title, so the pick does nothing.
        if (context == null) {
        } else if (!hasStoragePermission()) {
            requestStoragePermission();
        } else {
            // Single-image, gallery-only picker whose result arrives in onActivityResult.
            new ImagePickerHandler(this).returnMode(com.esafirm.imagepicker.features.ReturnMode.GALLERY_ONLY).toolbarImageTitle(context.getString(R.string.composer_select_an_image)).single().start();
        }
    }

    private final boolean hasStoragePermission() {
        // Without an activity the permission cannot be checked, so it counts as not granted and a
        // request follows.
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        // 0 = permission granted
        return ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == 0;
    }

    private final void requestStoragePermission() {
        String[] strArr = new String[1];
        strArr[0] = "android.permission.READ_EXTERNAL_STORAGE";
        D2Request(strArr);
    }

    private final void D2Request(String[] permissions) {
        // Request code 1 is the value onRequestPermissionsResult matches, so the two must change
        // together.
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // getOrNull yields null when the grant array is empty, as when the request is
            // interrupted, and the picker then stays closed.
            Integer result = ArraysKt.getOrNull(grantResults, 0);
            // 0 = granted, -1 = denied
            if (result == null || result.intValue() != 0) {
                if (result != null && result.intValue() == -1) {
                    shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE");
                }
            } else {
                // A grant reopens the picker, so one tap leads through the permission dialog
                // straight to image selection.
                pickImage();
            }
        }
    }

    private final void setUploading(boolean uploading) {
        setLoading(uploading);
        Button button = null;
        View view = getView();
        if (view != null) {
            button = (Button) view.findViewById(ResourceIds.skipButton);
        }
        if (button != null) {
            // Skip is enabled whenever loading is off and disabled while it is on.
            button.setEnabled(!uploading);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (ImagePickerHandler.Companion.isPickedResult(requestCode, resultCode, intent)) {
            // Only the first image counts, matching the single-selection picker; a null result
            // leaves any earlier choice in place.
            Image result = ImagePicker.getFirstImageOrNull(intent);
            if (result == null) {
                return;
            }
            // The path is stored for saving and also parsed as a Uri for the circular preview.
            imageUri = result.getPath();
            View view = getView();
            if (view != null) {
                CircleImageView circleImageView = (CircleImageView) view.findViewById(ResourceIds.photoImage);
                if (circleImageView != null) {
                    circleImageView.setImageURI(Uri.parse(result.getPath()));
                }
            }
        }
    }
}
