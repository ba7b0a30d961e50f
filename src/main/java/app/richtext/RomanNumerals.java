/*
 * Converts positive integers to Roman numerals using a table that includes the subtractive pairs,
 * so 4 becomes IV and 900 becomes CM.
 */
package app.richtext;

import java.util.TreeMap;

import kotlin.jvm.internal.Intrinsics;

public final class RomanNumerals {


    private static final TreeMap<Integer, String> NUMERALS = new TreeMap<>();

    static {
        NUMERALS.put(1000, "M");
        NUMERALS.put(900, "CM");
        NUMERALS.put(500, "D");
        NUMERALS.put(400, "CD");
        NUMERALS.put(100, "C");
        NUMERALS.put(90, "XC");
        NUMERALS.put(50, "L");
        NUMERALS.put(40, "XL");
        NUMERALS.put(10, "X");
        NUMERALS.put(9, "IX");
        NUMERALS.put(5, "V");
        NUMERALS.put(4, "IV");
        NUMERALS.put(1, "I");
    }


    public static final RomanNumerals INSTANCE = new RomanNumerals();

    private RomanNumerals() {

    }

  /**
   * Takes the largest table key not above the number, appends the remainder's numeral recursively,
   * and stops when the number is itself a key. Example: 1994 gives M, 994 gives CM, 94 gives XC,
   * and 4 is a key giving IV, so the result is MCMXCIV.
   */
  public final String toRoman(int number) {
    TreeMap<Integer, String> map = NUMERALS;




      Integer l = map.floorKey(number);
      if (l != null && number == l.intValue()) {
          String str = map.get(number);
          return str == null ? "" : str;
      }

      String str2 = map.get(l);
      return Intrinsics.stringPlus(str2, toRoman(number - l.intValue()));
    }

}
