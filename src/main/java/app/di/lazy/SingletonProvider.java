package app.di.lazy;

import app.di.lazy.d_2;

/**
 * Caches the value returned from a provider and returns the cached value on subsequent calls to
 * {@link #get()}.
 */
public final class SingletonProvider<T> implements gd.a_2<T>, l6.a_2<T> {

  /**
   * Sentinel that no provider can return, so a null result still marks the value as set.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile gd.a_2<T> provider;
  private volatile Object value = UNINITIALIZED;

  private SingletonProvider(gd.a_2<T> provider) {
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
  public static <P extends gd.a_2<T>, T> l6.a_2<T> toLazy(P provider) {
    // An l6.a_2 is returned as it is instead of being wrapped again.
    return (provider instanceof l6.a_2<?>)
        ? (l6.a_2<T>) provider
        : new SingletonProvider<>(d_2.b(provider));
  }

  /** Memoizes the value returned by the given provider. */
  public static <P extends gd.a_2<T>, T> gd.a_2<T> toProvider(P provider) {
    d_2.b(provider);
    // Wrapping a SingletonProvider again would add a second cache, so it is returned unchanged.
    return (provider instanceof SingletonProvider<?>)
        ? provider
        : new SingletonProvider<>(provider);
  }
}
