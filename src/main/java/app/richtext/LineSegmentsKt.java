/*
 * Finds line boundaries in a CharSequence for a given separator, with each end index exclusive and
 * pointing at the separator or at the text end. lineStartIndex and lineEndIndex locate the bounds
 * of the line around an index; lineRangeAt, previousLineRange and lineRanges build (start, end)
 * pairs from them. Each $default bridge substitutes "\n" for the separator when its mask bit is
 * set.
 */
package app.richtext;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

public final class LineSegmentsKt {
  public static /* synthetic */ Pair lineRangeAt$default(CharSequence charSequence, int index, CharSequence lineSeparator, int mask, Object obj) {
    if ((mask & 2) != 0) {
      lineSeparator = "\n";
    }
    return lineRangeAt(charSequence, index, lineSeparator);
  }

  // Range of the line that starts after the separator at the given index
  public static final Pair<Integer, Integer> lineRangeAt(CharSequence charSequence, int index, CharSequence lineSeparator) {
    // Null when the line after the separator would start at or past the end. Example: in "ab\ncd"
    // with index 2 the result is (3, 5).
    if (lineSeparator.length() + index < charSequence.length()) {
      return new Pair<>(lineStartIndex(charSequence, lineSeparator.length() + index, lineSeparator), lineEndIndex(charSequence, index + lineSeparator.length(), lineSeparator));
    }
    return null;
  }

  /**
   * Empty text gives 0; otherwise the first separator at or after index, or the text length if
   * none. Example: in "ab\ncd" index 0 gives 2 and index 3 gives 5.
   */
  public static final int lineEndIndex(CharSequence charSequence, int index, CharSequence lineSeparator) {
    int min;
    CharSequence charSequence2 = charSequence;
    if (charSequence2.length() == 0) {
      return 0;
    }
    String separator = lineSeparator.toString();
    int separatorIndex = StringsKt.indexOf(charSequence2, separator, index, false);
    if (separatorIndex != -1) {
      min = Math.min(separatorIndex, charSequence2.length());
    } else {
      min = charSequence2.length();
    }
    return min;
  }

  public static final Pair<Integer, Integer> previousLineRange(CharSequence charSequence, int index, CharSequence lineSeparator) {
    int lineStart = lineStartIndex(charSequence, index, lineSeparator);
    // A line that starts at 0 has no previous line.
    if (lineStart == 0) {
      return null;
    }
    // Stepping back by the separator length lands on that separator, which both helpers treat as
    // the end of the previous line; in "ab\ncd" index 4 gives (0, 2).
    return new Pair<>(lineStartIndex(charSequence, lineStart - lineSeparator.length(), lineSeparator), lineEndIndex(charSequence, lineStart - lineSeparator.length(), lineSeparator));
  }

  public static /* synthetic */ int lineEndIndex$default(CharSequence charSequence, int index, CharSequence lineSeparator, int mask, Object obj) {
    if ((mask & 2) != 0) {
      lineSeparator = "\n";
    }
    return lineEndIndex(charSequence, index, lineSeparator);
  }

  public static /* synthetic */ Pair previousLineRange$default(CharSequence charSequence, int index, CharSequence lineSeparator, int mask, Object obj) {
    if ((mask & 2) != 0) {
      lineSeparator = "\n";
    }
    return previousLineRange(charSequence, index, lineSeparator);
  }

  /**
   * Covers every line from the one holding start to the one holding end, stepping past the
   * separator after each. Example: "ab\ncd\nef" with start 1 and end 4 gives (0, 2) and (3, 5).
   */
  public static final List<Pair<Integer, Integer>> lineRanges(CharSequence charSequence, int start, int end, CharSequence lineSeparator) {
    ArrayList arrayList = new ArrayList();
    int lineStart = lineStartIndex(charSequence, start, lineSeparator);
    int lastLineEnd = lineEndIndex(charSequence, end, lineSeparator);
    while (lineStart < lastLineEnd) {
      int lineEnd = lineEndIndex(charSequence, lineStart, lineSeparator);
      arrayList.add(new Pair(Integer.valueOf(lineStart), Integer.valueOf(lineEnd)));
      lineStart = lineSeparator.length() + lineEnd;
    }
    return arrayList;
  }

  public static /* synthetic */ List lineRanges$default(CharSequence charSequence, int start, int end, CharSequence lineSeparator, int mask, Object obj) {
    if ((mask & 4) != 0) {
      lineSeparator = "\n";
    }
    return lineRanges(charSequence, start, end, lineSeparator);
  }

  /**
   * Searches backward from index for a separator. If index sits exactly on a separator, the search
   * restarts one position earlier so that separator counts as the end of its line: in "ab\ncd"
   * index 2 gives 0 and index 3 gives 3.
   */
  public static final int lineStartIndex(CharSequence charSequence, int index, CharSequence lineSeparator) {
    if (charSequence.length() == 0 || index <= 0) {
      return 0;
    }
    int separatorIndex = StringsKt.lastIndexOf(charSequence, lineSeparator.toString(), index, false);
    int lineStart = 0;
    if (separatorIndex == index) {
      lineStart = lineStartIndex(charSequence, index - 1, lineSeparator);
    } else if (separatorIndex != -1) {
      lineStart = Math.min(separatorIndex + lineSeparator.length(), charSequence.length());
    }
    return lineStart;
  }

  public static /* synthetic */ int lineStartIndex$default(CharSequence charSequence, int index, CharSequence lineSeparator, int mask, Object obj) {
    if ((mask & 2) != 0) {
      lineSeparator = "\n";
    }
    return lineStartIndex(charSequence, index, lineSeparator);
  }
}
