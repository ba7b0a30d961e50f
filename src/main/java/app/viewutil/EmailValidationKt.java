package app.viewutil;

import android.util.Patterns;
import android.widget.TextView;

import text.StringsKt;

import util.core.Intrinsics;

public final class EmailValidationKt {
  public static final boolean isValidEmail(CharSequence email) {
    Intrinsics.f(email, "email");
    return Patterns.EMAIL_ADDRESS.matcher(StringsKt.s0(email)).matches();
  }

  public static final boolean isTextValidEmail(TextView textView) {
    Intrinsics.f(textView, "<this>");
    CharSequence text = textView.getText();
    Intrinsics.e(text, "text");
    return isValidEmail(text);
  }
}
