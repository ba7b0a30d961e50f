/*
 * Forwards every call unchanged to a function of one of the Kt classes in this package and returns
 * its result, so nothing here keeps state or needs a call order. The extension and plain forms of
 * a helper reach the same target: context.dpToPx(8) and dpToPx(context, 8) both end in
 * DimensionExtensionsKt.dpToPx(context, 8).
 */
package app.viewutil

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.text.spans.SpanStyle
import com.bumptech.glide.request.RequestOptions
import com.zentelor.android.R

/**
 * Kotlin call forms of the static helpers in this package. Callers use both the extension form
 * (`context.dpToPx(8)`) and the plain form (`dpToPx(context, 8)`); the plain forms carry a JvmName
 * so the two do not clash in bytecode.
 */
fun ImageView.loadImage(
    url: String,
    requestOptions: RequestOptions? = null,
    placeholder: Int? = R.drawable.ic_person_placeholder
) = ImageViewExtensionsKt.loadImage(this, url, requestOptions, placeholder)

/**
 * Without this name the plain form would compile to the same static signature as the extension
 * above, whose receiver becomes its first parameter.
 */
@JvmName("loadImageInto")
fun loadImage(
    imageView: ImageView,
    url: String,
    requestOptions: RequestOptions? = null,
    placeholder: Int? = R.drawable.ic_person_placeholder
) = ImageViewExtensionsKt.loadImage(imageView, url, requestOptions, placeholder)

fun Context.dpToPx(dp: Int): Int = DimensionExtensionsKt.dpToPx(this, dp)

/**
 * Renamed for the same clash with Context.dpToPx; Kotlin callers still write dpToPx.
 */
@JvmName("dpToPxOf")
fun dpToPx(context: Context, dp: Int): Int = DimensionExtensionsKt.dpToPx(context, dp)

/**
 * Needs no JvmName, since its extension counterpart is named getColorCompat and the signatures
 * differ.
 */
fun getColor(context: Context, colorResId: Int): Int = ContextColorExtensionsKt.getColor(context, colorResId)

fun Context.getColorCompat(colorResId: Int): Int = ContextColorExtensionsKt.getColor(this, colorResId)

fun Context.getForegroundColor(colorResId: Int): SpanStyle = ColorExtensionsKt.getForegroundColor(this, colorResId)

@JvmName("getForegroundColorOf")
fun getForegroundColor(context: Context, colorResId: Int): SpanStyle =
    ColorExtensionsKt.getForegroundColor(context, colorResId)

fun TextView.setDrawableStartTinted(drawableResId: Int, colorResId: Int) =
    TextViewExtensionsKt.setDrawableStartTinted(this, drawableResId, colorResId)

fun TextView.isTextValidEmail(): Boolean = EmailValidationKt.isTextValidEmail(this)

/**
 * There is no JvmOverloads, so Java callers must pass isInvisible; the default applies only in
 * Kotlin.
 */
fun View.setVisibleAnimated(isVisible: Boolean, isInvisible: Boolean = false) =
    ViewVisibilityKt.setVisibleAnimated(this, isVisible, isInvisible)

fun setLayoutMargins(view: View, start: Int, top: Int, end: Int, bottom: Int) =
    ViewLayoutExtensionsKt.setLayoutMargins(view, start, top, end, bottom)

fun setLayoutHeight(view: View, height: Int) = ViewLayoutExtensionsKt.setLayoutHeight(view, height)

fun RecyclerView.scrollToPositionSafely(position: Int) =
    RecyclerViewExtensionsKt.scrollToPositionSafely(this, position)
