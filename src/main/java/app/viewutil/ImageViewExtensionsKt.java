/*
 * Loads a URL into an ImageView with Glide, or clears the view and shows a placeholder when the
 * URL is empty. loadImage$default fills in the Kotlin default arguments: no request options and a
 * person placeholder.
 */
package app.viewutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zentelor.android.R;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.request.RequestOptions;

public final class ImageViewExtensionsKt {
  public static final void loadImage(ImageView imageView, String url, RequestOptions requestOptions, Integer placeholder) {
    Intrinsics.checkNotNullParameter(imageView, "<this>");
    Intrinsics.checkNotNullParameter(url, "url");
    if (!TextUtils.isEmpty(url)) {
      // A null context or a destroyed Activity skips the load entirely, so Glide is not started
      // for a dead Activity.
      if (isContextAlive(imageView.getContext())) {
        RequestBuilder<Drawable> request = Glide.with(imageView).load(url);
        Intrinsics.checkNotNullExpressionValue(request, "with(this).load(url)");
        if (requestOptions != null) {
          request.apply(requestOptions).into(imageView);
          return;
        }
        request.into(imageView);
        return;
      }
      return;
    }
    // Clearing cancels any pending request for this view, so a late image cannot replace the
    // placeholder.
    Glide.with(imageView).clear(imageView);
    if (placeholder != null) {
      imageView.setImageResource(placeholder.intValue());
    }
  }

  public static void loadImage$default(ImageView imageView, String str, RequestOptions requestOptions, Integer num, int i, Object obj) {
    // Mask 2 marks requestOptions as omitted and mask 4 marks the placeholder as omitted; a caller
    // that passes null explicitly without the mask keeps null.
    if ((i & 2) != 0) {
      requestOptions = null;
    }
    if ((i & 4) != 0) {
      num = Integer.valueOf(R.drawable.ic_person_placeholder);
    }
    loadImage(imageView, str, requestOptions, num);
  }

  public static final boolean isContextAlive(Context context) {
    return context != null && (!(context instanceof Activity) || !((Activity) context).isDestroyed());
  }
}
