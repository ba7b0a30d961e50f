/*
 * Checks whether text looks like an email address, using Android's EMAIL_ADDRESS pattern, either
 * directly or from a TextView's current text.
 */
package app.viewutil;

import android.util.Patterns;
import android.widget.TextView;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class EmailValidationKt {
  public static final boolean isValidEmail(CharSequence email) {
    Intrinsics.checkNotNullParameter(email, "email");
    // Leading and trailing whitespace is trimmed first, so a pasted address with a trailing space
    // still passes; the whole trimmed text must match.
    return Patterns.EMAIL_ADDRESS.matcher(StringsKt.trim(email)).matches();
  }

  public static final boolean isTextValidEmail(TextView textView) {
    Intrinsics.checkNotNullParameter(textView, "<this>");
    CharSequence text = textView.getText();
    Intrinsics.checkNotNullExpressionValue(text, "text");
    return isValidEmail(text);
  }
}
