package app.di.lazy;

import gd.a_2;

/**
 * Declares nothing beyond a_2; it only marks a provider type.
 */
public interface ScopedProvider<T> extends a_2<T> {
}
