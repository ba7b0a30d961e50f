package app.core

/**
 * Kotlin call forms of ObserverExtensionsKt: `observers.notifyObservers()` (also called
 * notifyChanged) sends the one Unit event now, `observers.postNotify()` on the main thread later.
 */
fun WeakObserverList<Unit>.notifyObservers() = ObserverExtensionsKt.notifyObservers(this)

fun WeakObserverList<Unit>.notifyChanged() = ObserverExtensionsKt.notifyObservers(this)

fun WeakObserverList<Unit>.postNotify() = ObserverExtensionsKt.postNotify(this)
