package app.core;

import hd.z_2;

public final class ObserverExtensionsKt {
    /**
     * Shorthands that send the single z_2.a event. postNotify defers it to the main thread.
     */
    public static final void notifyObservers(WeakObserverList<z_2> observers) {
        observers.notifyObservers(z_2.a);
    }

    public static final void postNotify(WeakObserverList<z_2> observers) {
        observers.postNotify(z_2.a);
    }
}
