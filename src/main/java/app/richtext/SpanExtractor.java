package app.richtext;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import app.format.node.WidgetNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Helpers for building, copying and reading spannable text. Spans are set exclusive-exclusive
 * unless stated otherwise.
 */
public final class SpanExtractor {
  private SpanExtractor() {
  }

  /**
   * A new mutable copy of the text, carrying its spans.
   */
  public static final SpannableStringBuilder asSpannable(CharSequence text) {
    Intrinsics.checkNotNullParameter(text, "<this>");
    return new SpannableStringBuilder(text);
  }

  /**
   * Copies start..end of the text into a new builder. Spans overlapping the range are copied and
   * clipped to it; spans that only touch it are not.
   */
  public static final SpannableStringBuilder extract(CharSequence text, int start, int end) {
    Intrinsics.checkNotNullParameter(text, "<this>");
    return new SpannableStringBuilder(text, start, end);
  }

  /**
   * The widget spans of the text, ordered by where they start.
   */
  public static final List<WidgetNode> extract(final Spanned text) {
    Intrinsics.checkNotNullParameter(text, "<this>");
    WidgetNode[] spans = text.getSpans(0, text.length(), WidgetNode.class);
    List<WidgetNode> list = new ArrayList<>(Arrays.asList(spans));
    java.util.Collections.sort(list, new Comparator<WidgetNode>() {
      @Override
      public int compare(WidgetNode a, WidgetNode b) {
        return Integer.compare(text.getSpanStart(a), text.getSpanStart(b));
      }
    });
    return list;
  }

  /**
   * Sets the span over start..end of the builder and returns the same builder.
   */
  public static final SpannableStringBuilder withSpan(SpannableStringBuilder builder, Object span, int start, int end) {
    Intrinsics.checkNotNullParameter(builder, "<this>");
    Intrinsics.checkNotNullParameter(span, "span");
    builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return builder;
  }

  /**
   * Bit 1 of the mask selects start 0, bit 2 selects the builder's length as end.
   */
  public static /* synthetic */ SpannableStringBuilder withSpan$default(SpannableStringBuilder builder, Object span, int start, int end, int mask, Object obj) {
    if ((mask & 2) != 0) {
      start = 0;
    }
    if ((mask & 4) != 0) {
      end = builder.length();
    }
    return withSpan(builder, span, start, end);
  }

  /**
   * Appends the text with every span set over the appended part, and returns the same builder.
   */
  public static final SpannableStringBuilder appendSpans(SpannableStringBuilder builder, CharSequence text, Object... spans) {
    Intrinsics.checkNotNullParameter(builder, "<this>");
    Intrinsics.checkNotNullParameter(text, "text");
    int start = builder.length();
    builder.append(text);
    for (Object span : spans) {
      builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return builder;
  }

  /**
   * Joins the parts with the separator between them, keeping every part's spans. No parts give an
   * empty builder.
   */
  public static final SpannableStringBuilder join(List<? extends CharSequence> parts, CharSequence separator) {
    Intrinsics.checkNotNullParameter(parts, "<this>");
    Intrinsics.checkNotNullParameter(separator, "separator");
    SpannableStringBuilder builder = new SpannableStringBuilder();
    int index = 0;
    for (CharSequence part : parts) {
      if (index > 0) {
        builder.append(separator);
      }
      builder.append(part);
      index++;
    }
    return builder;
  }
}
