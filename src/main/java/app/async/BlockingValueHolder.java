/*
 * Holds one value that is set through setValue, after which get() returns it to blocked callers
 * and listeners receive it in tasks posted to the UI thread. The one-count latch marks the done
 * state, and listeners queued before that are delivered once and then dropped.
 */
package app.async;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.microsoft.appcenter.utils.HandlerUtils;

/**
 * A value that can be {@link #get() blocked on} until it is set.
 */
public class BlockingValueHolder<T> implements AsyncValue<T> {

    /**
     * The count of one means the first setValue releases every waiter in get() and makes isDone()
     * true from then on.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    private Collection<ResultCallback<T>> listeners;
    private T value;

    @Override
    public T get() {
        // Retries the await after an interrupt, so get() returns only once a value has been set.
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                // keep waiting
            }
        }
        return value;
    }

    @Override
    public synchronized void addListener(ResultCallback<T> listener) {
        // Once done, the listener is not queued; it gets the stored value in a task posted to the
        // UI thread.
        if (isDone()) {
            HandlerUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(value);
                }
            });
        } else {
            if (listeners == null) {
                listeners = new LinkedList<>();
            }
            listeners.add(listener);
        }
    }

    public synchronized void setValue(final T value) {
        // Later calls are ignored, so the first value wins.
        if (!isDone()) {
            this.value = value;
            // The value is assigned before countDown, so a thread released from get() reads it.
            latch.countDown();
            if (listeners != null) {
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (ResultCallback<T> callback : listeners) {
                            callback.onResult(value);
                        }
                        // Cleared after delivery so each queued listener gets the value once.
                        listeners = null;
                    }
                });
            }
        }
    }

    public boolean isDone() {
        while (true) {
            try {
                // A zero timeout makes this a non-blocking check: true after setValue has counted
                // down, false before.
                return latch.await(0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // keep checking
            }
        }
    }
}
