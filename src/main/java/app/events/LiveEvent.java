/*
 * Each observer is wrapped, and a wrapper passes a value on only while its own pending flag is up,
 * then lowers it. setValue raises the flag on every registered wrapper before LiveData dispatches.
 * The observe, observeForever and removeObserver overrides share one set of wrappers and find a
 * caller's observer in it by identity.
 */
package app.events;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A LiveData that hands each value to each observer once: a value set before an observer
 * subscribes, or already seen by it, is not replayed on resubscription or configuration change.
 */
public class LiveEvent<T> extends MediatorLiveData<T> {
    private final Set<ObserverWrapper<? super T>> observers = new HashSet<>();

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        for (ObserverWrapper<? super T> existing : observers) {
            // An observer that is already wrapped is not registered again, even for another owner,
            // so it stays tied to its first owner.
            if (existing.observer == observer) return;
        }
        ObserverWrapper<? super T> wrapper = new ObserverWrapper<>(observer);
        observers.add(wrapper);
        super.observe(owner, wrapper);
    }

    @MainThread
    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        for (ObserverWrapper<? super T> existing : observers) {
            if (existing.observer == observer) return;
        }
        ObserverWrapper<? super T> wrapper = new ObserverWrapper<>(observer);
        observers.add(wrapper);
        super.observeForever(wrapper);
    }

    @MainThread
    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        // When an owner is destroyed, LiveData passes the wrapper itself, which is dropped from
        // the set as it is; otherwise the caller's observer is matched to its wrapper.
        if (observer instanceof ObserverWrapper && observers.remove(observer)) {
            super.removeObserver(observer);
            return;
        }
        Iterator<ObserverWrapper<? super T>> iterator = observers.iterator();
        while (iterator.hasNext()) {
            ObserverWrapper<? super T> wrapper = iterator.next();
            if (wrapper.observer == observer) {
                iterator.remove();
                super.removeObserver(wrapper);
                return;
            }
        }
    }

    @MainThread
    @Override
    public void setValue(T value) {
        for (ObserverWrapper<? super T> wrapper : observers) {
            // A wrapper added after this call keeps its flag down, so a new subscriber does not
            // get a value set before it subscribed.
            wrapper.pending = true;
        }
        super.setValue(value);
    }

    private static final class ObserverWrapper<T> implements Observer<T> {
        final Observer<T> observer;
        boolean pending;

        ObserverWrapper(Observer<T> observer) {
            this.observer = observer;
        }

        @Override
        public void onChanged(T value) {
            // Example: a value is set while the owner is stopped, so the flag stays up; when the
            // owner starts, LiveData dispatches and the value goes through once.
            if (pending) {
                pending = false;
                observer.onChanged(value);
            }
        }
    }
}
