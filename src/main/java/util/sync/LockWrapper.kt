package util.sync

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.reflect.jvm.internal.impl.storage.SimpleLock

/**
 * A generic implementation of the [SimpleLock] interface that accepts
 * any [Lock] instance.
 *
 * @param lock lockable instance
 */
open class LockWrapper(
    protected val lock: Lock = ReentrantLock()
) : SimpleLock {

    /**
     * With the default ReentrantLock, each lock() needs a matching unlock() on the same thread.
     */
    override fun lock() {
        lock.lock()
    }

    override fun unlock() {
        lock.unlock()
    }
}
