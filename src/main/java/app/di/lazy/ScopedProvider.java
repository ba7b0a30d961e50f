package app.di.lazy;

import javax.inject.Provider;

/**
 * Declares nothing beyond Provider; it only marks a provider type.
 */
public interface ScopedProvider<T> extends Provider<T> {
}
