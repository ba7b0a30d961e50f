/*
 * Screen controller for editing the viewer's profile: onCreateView fills the form from the viewer
 * repository, and the toolbar save button runs validation, an optional picture upload and the
 * profile update, in that order. A newly picked image is uploaded through the shared file
 * uploader. Its results reach the controller through an observer registered in onAttach and
 * removed in onDetach, and only the result whose id matches pendingUploadId continues the save.
 * The update request is then enqueued and handled by ProfileUpdateCallback, which finishes the
 * activity with an OK result on success, or restores the form and shows an error toast otherwise.
 */
package app.editprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zentelor.android.R;
import app.api.Result;
import app.api.StandardResponseCallback;
import app.api.ThreadsAPI;
import app.cache.ViewerRepository;
import app.core.FileUploader;
import app.mentions.ImagePickerHandler;
import app.navigation.BaseTabController;
import app.viewutil.ImageViewExtensionsKt;

import com.esafirm.imagepicker.features.ReturnMode;
import com.google.android.material.textfield.TextInputEditText;
import com.zentelor.android.data.models.File;
import com.zentelor.android.data.models.FileType;
import com.zentelor.android.data.models.PendingAttachmentKt;
import com.zentelor.android.data.models.User;
import com.zentelor.android.data.models.UserEmail;
import com.zentelor.android.ui.widget.toolbar.SmallToolbar;

import de.hdodenhof.circleimageview.CircleImageView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.esafirm.imagepicker.model.Image;

import com.esafirm.imagepicker.features.ImagePicker;

import draleza.LoadingIndicator;

import app.analytics.ScreenType;

import toolbar.TextToolbarItem;
import toolbar.ToolbarClicks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class EditProfileController extends BaseTabController {

    /**
     * Dependencies are resolved through Koin on the first getter call and cached; SYNCHRONIZED
     * lets only one thread run each lookup.
     */
    private final Lazy viewerRepository$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new UserRepositoryProvider(this, null, null));

    private final Lazy threadsApi$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ProfileRepositoryProvider(this, null, null));

    private final Lazy fileUploader$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new AttachmentViewModelProvider(this, null, null));

    /** Local path of a newly picked image that still has to be uploaded. */
    private String selectedImagePath;

    /** Uid of the uploaded profile picture, sent with the profile update. */
    private String uploadedFileUid;

    /** Id of the upload whose result is awaited. */
    private String pendingUploadId;

    /**
     * Toolbar save button created in onCreateView; it is disabled while a save is in flight and
     * null after onDetach, so every use checks for null.
     */
    private Button saveButton;

    /**
     * Wraps the toolbar refreshing image; it is set in onCreateView, cleared in onDetach, and
     * reached only through setLoading.
     */
    private LoadingIndicator loadingIndicator;

    /**
     * Handles the profile update response; it is static and reaches the controller's private
     * members through its access$ methods.
     */
    public static final class ProfileUpdateCallback extends StandardResponseCallback {

        final EditProfileController controller;

        ProfileUpdateCallback(EditProfileController editProfileController) {
            this.controller = editProfileController;
        }

        @Override
        public void onResult(Result<Unit> result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // The save button is re-enabled for both outcomes; on success the activity finishes
            // right after.
            Button button = EditProfileController.access$getSaveButton$p(this.controller);
            if (button != null) {
                button.setEnabled(true);
            }
            // Any Result other than Success counts as failure.
            if (result instanceof Result.Success) {
                EditProfileController.access$finishWithResult(this.controller);
                return;
            }
            // Only failure turns loading off here; success leaves it on while the activity closes.
            EditProfileController.access$setLoading(this.controller, false);
            View view = this.controller.getView();
            if (view != null) {
                Context context = view.getContext();
                if (context != null) {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(context, com.zentelor.android.R.string.unknown_error, 0).show();
                }
            }
        }
    }

    /**
     * The bundle is passed to the base controller and must be non-null.
     */
    public EditProfileController(Bundle bundle) {
        super(bundle);
        Intrinsics.checkNotNullParameter(bundle, "bundle");
    }

    /**
     * Opens the single-image gallery picker, or asks for storage permission first; the permission
     * result re-enters here once granted.
     */
    private final void pickProfileImage() {
        Context context;
        View view = getView();
        if (view == null) {
            context = null;
        } else {
            context = view.getContext();
        }
        // Without a view there is no context for the picker title, so the call is skipped.
        if (context != null) {
            if (!hasStoragePermission()) {
                requestStoragePermission();
            } else {
                new ImagePickerHandler(this).returnMode(ReturnMode.GALLERY_ONLY).toolbarImageTitle(context.getString(com.zentelor.android.R.string.composer_select_an_image)).single().start();
            }
        }
    }

    private final boolean hasStoragePermission() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        // 0 is PackageManager.PERMISSION_GRANTED; without an attached activity the permission is
        // reported as missing.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
            return true;
        }
        return false;
    }

    /**
     * Observer body for uploader results; every result is passed on, and onUploadResult filters by
     * upload id.
     */
    private static final void onAttach$lambda0(EditProfileController editProfileController, FileUploader.UploadResult uploadResult) {
        Intrinsics.checkNotNullParameter(editProfileController, "this$0");
        Intrinsics.checkNotNullExpressionValue(uploadResult, "it");
        editProfileController.onUploadResult(uploadResult);
    }

    /**
     * Signals success to the caller: -1 is Activity.RESULT_OK, and the intent carries an empty
     * bundle under the modal result key; with no activity nothing happens.
     */
    private final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("ModalActivity.EXTRA_MODAL_RESULT", new Bundle());
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(-1, intent);
            activity.finish();
        }
    }

    private final ThreadsAPI getThreadsApi() {
        return (ThreadsAPI) this.threadsApi$delegate.getValue();
    }

    private final FileUploader getFileUploader() {
        return (FileUploader) this.fileUploader$delegate.getValue();
    }

    private final ViewerRepository getViewerRepository() {
        return (ViewerRepository) this.viewerRepository$delegate.getValue();
    }

    private static final void onCreateView$lambda1(EditProfileController editProfileController, View view) {
        Intrinsics.checkNotNullParameter(editProfileController, "this$0");
        editProfileController.pickProfileImage();
    }

    /**
     * Validates first and last name, then starts the save, and returns the view, or null when
     * there is none. With both names empty, both fields show the required error but focus goes to
     * the first name only.
     */
    private final View saveProfile() {
        View view = getView();
        if (view != null) {
            String valueOf = String.valueOf(((TextInputEditText) view.findViewById(R.id.firstNameEditText)).getText());
            String valueOf2 = String.valueOf(((TextInputEditText) view.findViewById(R.id.lastNameEditText)).getText());
            boolean z = true;
            if (TextUtils.isEmpty(valueOf)) {
                ((TextInputEditText) view.findViewById(R.id.firstNameEditText)).setError(view.getContext().getString(com.zentelor.android.R.string.error_field_required));
                ((TextInputEditText) view.findViewById(R.id.firstNameEditText)).requestFocus();
                z = false;
            }
            if (TextUtils.isEmpty(valueOf2)) {
                ((TextInputEditText) view.findViewById(R.id.lastNameEditText)).setError(view.getContext().getString(com.zentelor.android.R.string.error_field_required));
                // z is still true only when the first name passed, so focus stays on the first
                // failing field.
                if (z) {
                    ((TextInputEditText) view.findViewById(R.id.lastNameEditText)).requestFocus();
                    z = false;
                }
            }
            if (z) {
                // Loading is shown and save is disabled before any request, so repeated taps
                // cannot start a second save; the callbacks undo both on failure.
                setLoading(true);
                Button button = this.saveButton;
                if (button != null) {
                    button.setEnabled(false);
                }
                // a newly picked image is uploaded first, the profile is submitted once the upload is done
                String str = this.selectedImagePath;
                if (str != null) {
                    uploadProfileImage(str);
                } else {
                    submitProfile();
                }
            }
            return view;
        }
        return null;
    }

    /**
     * Request code 1 is what onRequestPermissionsResult matches.
     */
    private final void requestStoragePermission() {
        requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
    }

    /**
     * Continues a save after the image upload finishes.
     */
    private final void onUploadResult(FileUploader.UploadResult uploadResult) {
        // The uploader is shared, so results whose upload id differs from pendingUploadId are
        // ignored here.
        if (Intrinsics.areEqual(uploadResult.getUploadId(), this.pendingUploadId)) {
            if (uploadResult.getResult() instanceof Result.Success) {
                File file = (File) ((Result.Success) uploadResult.getResult()).getValue();
                if (file != null) {
                    // The uploaded file's uid is stored before submitProfile, which sends it with
                    // the update.
                    this.uploadedFileUid = file.getUid();
                    submitProfile();
                }
            } else {
                // Upload failure restores the form as an update failure does: save enabled,
                // loading off, error toast.
                Button button = this.saveButton;
                if (button != null) {
                    button.setEnabled(true);
                }
                setLoading(false);
                View view = getView();
                if (view != null) {
                    Context context = view.getContext();
                    if (context != null) {
                        Toast.makeText(context, com.zentelor.android.R.string.unknown_error, 0).show();
                    }
                }
            }
            // Clearing the id makes any further result for the same upload a no-op.
            this.pendingUploadId = null;
        }
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.EDIT_PROFILE;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only picker results are handled; a result with no image leaves the current selection
        // unchanged.
        if (ImagePickerHandler.Companion.isPickedResult(i, i2, intent)) {
            Image b = ImagePicker.getFirstImageOrNull(intent);
            if (b == null) {
                return;
            }
            this.selectedImagePath = b.getPath();
            // Drops the uid of any earlier upload so the new image is uploaded and sent on the
            // next save; the preview shows the local file before any upload.
            this.uploadedFileUid = null;
            View view = getView();
            if (view != null) {
                // The preview is set only when the view exists; the path is kept either way.
                CircleImageView imageView = (CircleImageView) view.findViewById(R.id.profile_picture);
                if (imageView != null) {
                    imageView.setImageURI(Uri.parse(b.getPath()));
                }
            }
        }
    }

    @Override
    protected void onAttach(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onAttach(view);
        EditProfileController controller = this;
        // Registered per attach and removed in onDetach, so upload results are handled only while
        // the view is attached.
        getFileUploader().getResults().addObserver(this, uploadResult -> onAttach$lambda0(controller, uploadResult));
    }

    /**
     * Builds the form: title, save button, fields prefilled from the cached viewer (all empty when
     * there is none), the e-mail spinner, the avatar and the picture button.
     */
    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Intrinsics.checkNotNullParameter(viewGroup, "container");
        View inflate = layoutInflater.inflate(com.zentelor.android.R.layout.controller_edit_profile, viewGroup, false);
        // The viewer is read once here; submitProfile reads it again to compare the chosen e-mail.
        User viewer = getViewerRepository().getViewer();
        SmallToolbar toolbar = (SmallToolbar) inflate.findViewById(R.id.small_toolbar);
        String title = inflate.getContext().getString(com.zentelor.android.R.string.edit_profile);
        Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.string.edit_profile)");
        toolbar.setTitle(title);
        SmallToolbar toolbar1 = (SmallToolbar) inflate.findViewById(R.id.small_toolbar);
        String saveLabel = inflate.getContext().getString(com.zentelor.android.R.string.action_save);
        Intrinsics.checkNotNullExpressionValue(saveLabel, "context.getString(R.string.action_save)");
        this.saveButton = toolbar1.addToolbarTextButton(new TextToolbarItem(saveLabel), new ToolbarClicks.ClickListener() {
            @Override
            public void onClick(ToolbarClicks toolbarItem, View view) {
                Intrinsics.checkNotNullParameter(toolbarItem, "toolbarItem");
                Intrinsics.checkNotNullParameter(view, "view");
                EditProfileController.access$saveProfile(EditProfileController.this);
            }
        });
        ((TextInputEditText) inflate.findViewById(R.id.firstNameEditText)).setText(viewer == null ? null : viewer.getFirstName());
        ((TextInputEditText) inflate.findViewById(R.id.lastNameEditText)).setText(viewer == null ? null : viewer.getLastName());
        ((TextInputEditText) inflate.findViewById(R.id.compose_role)).setText(viewer == null ? null : viewer.getPosition());
        ((TextInputEditText) inflate.findViewById(R.id.compose_company)).setText(viewer == null ? null : viewer.getCompanyName());
        ((TextInputEditText) inflate.findViewById(R.id.compose_bio)).setText(viewer == null ? null : viewer.getBio());
        ((TextInputEditText) inflate.findViewById(R.id.compose_location)).setText(viewer == null ? null : viewer.getLocation());
        ((TextInputEditText) inflate.findViewById(R.id.compose_pronouns)).setText(viewer == null ? null : viewer.getPreferredPronoun());
        // the spinner offers the verified e-mails, or the account e-mail when there are none
        List list;
        Iterable verifiedEmails;
        if (viewer != null && (verifiedEmails = viewer.getVerifiedEmails()) != null) {
            // Presized to the source collection's size when it is known, and to 10 otherwise.
            list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(verifiedEmails, 10));
            for (UserEmail email : (Iterable<UserEmail>) verifiedEmails) {
                list.add(email.getEmail());
            }
        } else {
            list = null;
        }
        // The fallback applies when the list is null or empty; without a viewer it holds one null
        // entry.
        List emails = (list == null || list.isEmpty()) ? CollectionsKt.listOf(viewer != null ? viewer.getEmail() : null) : list;
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(inflate.getContext(), android.R.layout.simple_spinner_item, emails);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) inflate.findViewById(R.id.email_spinner)).setAdapter(arrayAdapter);
        ((Spinner) inflate.findViewById(R.id.email_spinner)).setPopupBackgroundResource(com.zentelor.android.R.drawable.spinner_dropdown_background);
        CircleImageView circleImageView = (CircleImageView) inflate.findViewById(R.id.profile_picture);
        Intrinsics.checkNotNullExpressionValue(circleImageView, "profile_picture");
        // The avatar URL falls back to an empty string both without a viewer and when the viewer
        // has no URL.
        String str = "";
        String avatarUrl = viewer == null ? str : viewer.avatarUrl();
        if (avatarUrl != null) {
            str = avatarUrl;
        }
        ImageViewExtensionsKt.loadImage(circleImageView, str, null, null);
        ((Button) inflate.findViewById(R.id.edit_profile_image)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EditProfileController.onCreateView$lambda1(EditProfileController.this, view);
            }
        });
        View findViewById = inflate.findViewById(com.zentelor.android.R.id.toolbar_refreshing_bar_image_view);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.toolbar_refreshing_bar_image_view)");
        ImageView imageView = (ImageView) findViewById;
        // The indicator wraps the toolbar's refreshing image view, which comes from the inflated
        // layout.
        this.loadingIndicator = new LoadingIndicator(imageView);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return inflate;
    }

    @Override
    protected void onDetach(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onDetach(view);
        // Removing the observer and clearing the view references leaves late results with null
        // references, which their checks skip.
        getFileUploader().getResults().removeObserver(this);
        this.loadingIndicator = null;
        this.saveButton = null;
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        Intrinsics.checkNotNullParameter(strArr, "permissions");
        Intrinsics.checkNotNullParameter(iArr, "grantResults");
        // Only request code 1 is handled; an empty grantResults, as from a cancelled request,
        // yields null and does nothing.
        if (i == 1) {
            Integer u = ArraysKt.getOrNull(iArr, 0);
            // 0 is PERMISSION_GRANTED and retries the picker; -1 is PERMISSION_DENIED.
            if (u != null && u.intValue() == 0) {
                pickProfileImage();
            } else if (u != null && u.intValue() == -1) {
                onPermissionDenied("android.permission.READ_EXTERNAL_STORAGE");
            }
        }
    }

    /**
     * Sends the update from the current field values plus uploadedFileUid, which is null when no
     * new image was uploaded; nothing is sent without a view.
     */
    private final View submitProfile() {
        View view = getView();
        if (view == null) {
            view = null;
        } else {
            String valueOf = String.valueOf(((TextInputEditText) view.findViewById(R.id.firstNameEditText)).getText());
            String valueOf2 = String.valueOf(((TextInputEditText) view.findViewById(R.id.lastNameEditText)).getText());
            Object selectedItem = ((Spinner) view.findViewById(R.id.email_spinner)).getSelectedItem();
            // A non-String selection, including no selection, becomes null.
            String str2 = selectedItem instanceof String ? (String) selectedItem : null;
            User viewer = getViewerRepository().getViewer();
            // the e-mail is only sent when another one than the current was chosen
            String str = null;
            // Example: with viewer e-mail A, selecting A sends null, while selecting B sends B.
            if (!Intrinsics.areEqual(str2, viewer == null ? null : viewer.getEmail())) {
                str = str2;
            }
            Object text = ((TextInputEditText) view.findViewById(R.id.compose_bio)).getText();
            // Bio, location and pronouns fall back to an empty string when the field text is null.
            Object obj2 = text == null ? "" : text;
            Object text1 = ((TextInputEditText) view.findViewById(R.id.compose_location)).getText();
            Object obj3 = text1 == null ? "" : text1;
            Editable text2 = ((TextInputEditText) view.findViewById(R.id.compose_pronouns)).getText();
            Object obj4 = text2 != null ? text2 : "";
            // The response goes to ProfileUpdateCallback, which finishes the screen or restores
            // the form.
            getThreadsApi().updateUserProfileInfo(valueOf, valueOf2, String.valueOf(((TextInputEditText) view.findViewById(R.id.compose_role)).getText()), String.valueOf(((TextInputEditText) view.findViewById(R.id.compose_company)).getText()), str, this.uploadedFileUid, obj2.toString(), obj3.toString(), obj4.toString()).enqueue(new ProfileUpdateCallback(this));
        }
        return view;
    }

    /**
     * Static access$ helpers let ProfileUpdateCallback and the toolbar listener call the
     * controller's private members.
     */
    public static final void access$finishWithResult(EditProfileController editProfileController) {
        editProfileController.finishWithResult();
    }

    public static final View access$saveProfile(EditProfileController editProfileController) {
        return editProfileController.saveProfile();
    }

    public static final void access$setLoading(EditProfileController editProfileController, boolean z) {
        editProfileController.setLoading(z);
    }

    /**
     * Null-safe, so it is a no-op before onCreateView and after onDetach.
     */
    private final void setLoading(boolean z) {
        LoadingIndicator indicator = this.loadingIndicator;
        if (indicator != null) {
            indicator.setLoading(z);
        }
    }

    public static final Button access$getSaveButton$p(EditProfileController editProfileController) {
        return editProfileController.saveButton;
    }

    /**
     * Starts the upload of the picked file under a fresh random id.
     */
    private final void uploadProfileImage(String str) {
        String uuid = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(uuid, "randomUUID().toString()");
        // Stored before uploadFile starts, so a result delivered during the call already matches
        // in onUploadResult.
        this.pendingUploadId = uuid;
        FileUploader fileUploader = getFileUploader();
        Enum type = PendingAttachmentKt.getMimeType(str);
        String mimeType = type == null ? null : type.toString();
        // An unknown MIME type is sent as an empty string.
        if (mimeType == null) {
            mimeType = "";
        }
        // Uploaded as a cropped profile picture; the result arrives through the observer added in
        // onAttach.
        fileUploader.uploadFile(uuid, str, mimeType, FileType.PROFILE_PIC_CROPPED, null);
    }
}
