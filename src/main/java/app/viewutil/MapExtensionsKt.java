/*
 * Appends a value to the list stored under a key, creating a new ArrayList when the key is absent
 * or maps to null.
 */
package app.viewutil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MapExtensionsKt {
  public static final <K, V> void addToListValue(Map<K, List<V>> map, K key, V value) {
    Intrinsics.checkNotNullParameter(map, "<this>");
    List<V> list = map.get(key);
    if (list == null) {
      list = new ArrayList<>();
    }
    list.add(value);
    map.put(key, list);
  }
}
