/*
 * Holds TabAction entries last-in-first-out, with pop returning null on an empty stack instead of
 * throwing.
 */
package app.navigation

import logging.Logger
import java.util.ArrayDeque

internal class BackStackManager {
    private val stack = ArrayDeque<TabAction>()

    var entries: ArrayList<TabAction>
        get() = ArrayList(stack)
        set(entries) {
            stack.clear()
            // addAll appends at the tail, matching the top-first order the getter returns, so a
            // saved list restores unchanged.
            stack.addAll(entries)
        }

    fun pop(): TabAction? {
        Logger.debug(TAG, "pop called with stack $stack")

        if (stack.isEmpty()) {
            return null
        }

        return stack.pop()
    }

    fun push(action: TabAction) {
        Logger.debug(TAG, "adding entry $action to stack $stack")
        stack.push(action)
    }

    companion object {
        private const val TAG = "BackStackManager"
    }
}
