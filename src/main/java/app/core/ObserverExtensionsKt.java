package app.core;

import kotlin.Unit;

public final class ObserverExtensionsKt {
    /**
     * Shorthands that send the single Unit.INSTANCE event. postNotify defers it to the main thread.
     */
    public static final void notifyObservers(WeakObserverList<Unit> observers) {
        observers.notifyObservers(Unit.INSTANCE);
    }

    public static final void postNotify(WeakObserverList<Unit> observers) {
        observers.postNotify(Unit.INSTANCE);
    }
}
