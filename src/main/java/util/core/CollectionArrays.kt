/*
 * Copies a collection's elements into an array, using size only as the starting capacity and the
 * iterator for the real count. toArray returns a new array, or a shared empty one for no elements.
 * toArrayInto fills the caller's array when it is big enough, or else a new array of the same
 * component type. Both grow by about 1.5x if more elements turn up than size promised, and trim if
 * fewer do.
 */
package util.core

private val EMPTY_ARRAY = arrayOf<Any?>()

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return EMPTY_ARRAY
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        return EMPTY_ARRAY
    }
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // Grow by about 1.5x; if that overflows, fall back to the largest allowed size.
            val maxCapacity = Int.MAX_VALUE - 2
            // For example, i = 10 gives 31 ushr 1 = 15; growth <= i catches a result that fails to
            // grow.
            var growth = ((i * 3 + 1) ushr 1)
            if (growth <= i) {
                if (i >= maxCapacity) throw OutOfMemoryError()
                growth = maxCapacity
            }
            result = result.copyOf(growth)
        } else if (!iterator.hasNext()) {
            // The iterator ran out early, so trim to the i elements actually read.
            return result.copyOf(i)
        }
    }
}

fun toArrayInto(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    var result = array ?: throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // With no elements, index 0 is set to null to mark the end when there is room.
        if (result.isNotEmpty()) {
            result[0] = null
        }
        return result
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (result.isNotEmpty()) {
            result[0] = null
        }
        return result
    }
    // Reflection keeps the argument's runtime component type for the new array.
    val resolvedResult = if (size <= result.size) result else java.lang.reflect.Array.newInstance(result.javaClass.componentType, size) as Array<Any?>
    // Stays true only while writes still go into the caller's own array.
    var successIsSame = resolvedResult === result
    result = resolvedResult
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // Grow by about 1.5x; if that overflows, fall back to the largest allowed size.
            val maxCapacity = Int.MAX_VALUE - 2
            var growth = ((i * 3 + 1) ushr 1)
            if (growth <= i) {
                if (i >= maxCapacity) throw OutOfMemoryError()
                growth = maxCapacity
            }
            result = result.copyOf(growth)
            successIsSame = false
        } else if (!iterator.hasNext()) {
            // In the caller's array, null at index i marks the end; later slots are left as they
            // were.
            if (successIsSame) {
                result[i] = null
                return result
            }
            return result.copyOf(i)
        }
    }
}
