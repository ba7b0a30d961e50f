/*
 * Keeps one observer per owner object and delivers events to each in turn. Adding again for the
 * same owner replaces that owner's observer.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Observer;

import java.util.WeakHashMap;

public final class WeakObserverList<T> {
    // Owners are weak keys, so an observer goes away with its owner
    private final WeakHashMap<Object, Observer<T>> observers = new WeakHashMap<>();

    public final void addObserver(Object owner, Observer<T> observer) {
        observers.put(owner, observer);
    }

    public final void removeObserver(Object owner) {
        observers.remove(owner);
    }

    public final void notifyObservers(T event) {
        for (Object key : observers.keySet()) {
            Observer<T> observer = observers.get(key);
            // The null check skips an entry whose weakly held owner was collected between reading
            // the keys and the lookup.
            if (observer != null) {
                observer.onChanged(event);
            }
        }
    }

    public final void postNotify(T event) {
        // Delivery runs later on the main thread, whichever thread calls this; notifyObservers
        // runs on the caller's thread.
        new Handler(Looper.getMainLooper()).post(() -> notifyObservers(event));
    }

    public final void clear() {
        observers.clear();
    }
}
