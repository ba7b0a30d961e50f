// Stand-in for the esafirm image picker library (com.esafirm.imagepicker), which is not served here.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.esafirm.imagepicker.model.Image;

/**
 * Builds the intent that lets the user pick images, and reads the picked images from the result.
 * This stand-in asks the system for image content; subclasses decide how the intent is started.
 */
public abstract class ImagePicker {
    private Activity activity;
    private ReturnMode returnMode = ReturnMode.NONE;
    private String toolbarImageTitle;
    private boolean single;

    public void init(Activity activity) {
        this.activity = activity;
    }

    public ImagePicker returnMode(ReturnMode returnMode) {
        this.returnMode = returnMode;
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        this.toolbarImageTitle = title;
        return this;
    }

    public ImagePicker single() {
        this.single = true;
        return this;
    }

    public ImagePicker multi() {
        this.single = false;
        return this;
    }

    public abstract void start();

    public abstract void start(int requestCode);

    /**
     * A chooser over the system's image content, allowing several images unless single was set.
     */
    public Intent getIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        return Intent.createChooser(intent, toolbarImageTitle);
    }

    protected Activity getActivity() {
        return activity;
    }

    /**
     * The first picked image, or null when the result holds none. A file URI gives its file path,
     * any other URI its string form.
     */
    public static Image getFirstImageOrNull(Intent intent) {
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getData();
        if (uri == null && intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
            uri = intent.getClipData().getItemAt(0).getUri();
        }
        if (uri == null) {
            return null;
        }
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
        return new Image(0L, uri.getLastPathSegment(), path);
    }
}
