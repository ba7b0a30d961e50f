/*
 * Collects items from any thread under one lock and hands them out in insertion order, in batches,
 * through drain. Each add notifies observers with the queue itself after unlocking.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class ThreadSafeQueue<T> {
    private final List<T> items = new ArrayList<>();
    private final WeakObserverList<ThreadSafeQueue<T>> observers = new WeakObserverList<>();
    private final ReentrantLock lock = new ReentrantLock();

    public final List<T> drain() {
        List<T> drained;
        try {
            lock.lock();
            // Copying and clearing under the same lock means each item is returned by exactly one
            // drain.
            drained = new ArrayList<>();
            drained.addAll(items);
            items.clear();
        } finally {
            lock.unlock();
        }
        return drained;
    }

    public final WeakObserverList<ThreadSafeQueue<T>> getObservers() {
        return observers;
    }

    public final void add(T item) {
        try {
            lock.lock();
            items.add(item);
        } finally {
            lock.unlock();
            observers.notifyObservers(this);
        }
    }
}
