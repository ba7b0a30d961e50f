package app.di.lazy;

import dagger.internal.Preconditions;

/**
 * Caches the value returned from a provider and returns the cached value on subsequent calls to
 * {@link #get()}.
 */
public final class SingletonProvider<T> implements javax.inject.Provider<T>, dagger.Lazy<T> {

  /**
   * Sentinel that no provider can return, so a null result still marks the value as set.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile javax.inject.Provider<T> provider;
  private volatile Object value = UNINITIALIZED;

  private SingletonProvider(javax.inject.Provider<T> provider) {
    this.provider = provider;
  }

  @Override
  public T get() {
    // Reads the volatile field once. The lock is taken only while the value is unset, and the
    // value is checked again inside the lock.
    Object local = value;
    if (local == UNINITIALIZED) {
      synchronized (this) {
        local = value;
        if (local == UNINITIALIZED) {
          value = local = checkSameValue(value, provider.get());
          // We can throw away the provider once we've gotten the value.
          provider = null;
        }
      }
    }
    @SuppressWarnings("unchecked") // Value is of type T once initialized
    T typedResult = (T) local;
    return typedResult;
  }

  /**
   * Throws only when older is already set and is a different instance from newer. Otherwise newer
   * is returned.
   */
  public static Object checkSameValue(Object older, Object newer) {
    boolean objectSetInRecursiveCall = (older != UNINITIALIZED);
    if (objectSetInRecursiveCall && older != newer) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + older
              + " & "
              + newer
              + ". This is likely due to a circular "
              + "dependency.");
    }
    return newer;
  }

  /** Returns a lazy value that memoizes the value returned by the given provider. */
  @SuppressWarnings("unchecked")
  public static <P extends javax.inject.Provider<T>, T> dagger.Lazy<T> toLazy(P provider) {
    // A dagger.Lazy is returned as it is instead of being wrapped again.
    return (provider instanceof dagger.Lazy<?>)
        ? (dagger.Lazy<T>) provider
        : new SingletonProvider<>(Preconditions.checkNotNull(provider));
  }

  /** Memoizes the value returned by the given provider. */
  public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> toProvider(P provider) {
    Preconditions.checkNotNull(provider);
    // Wrapping a SingletonProvider again would add a second cache, so it is returned unchanged.
    return (provider instanceof SingletonProvider<?>)
        ? provider
        : new SingletonProvider<>(provider);
  }
}
