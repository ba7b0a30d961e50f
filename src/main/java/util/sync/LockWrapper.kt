package util.sync

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * A generic implementation of the [Lockable] interface that accepts
 * any [Lock] instance.
 *
 * @param lock lockable instance
 */
open class LockWrapper(
    protected val lock: Lock = ReentrantLock()
) : Lockable {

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
