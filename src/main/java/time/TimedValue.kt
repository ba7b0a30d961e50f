/*
 * Pairs a value with a measured Duration. Equality and hashing use both fields, with the hash
 * computed as 31 × value hash + duration hash, and a null value counting as 0.
 */
@file:OptIn(kotlin.time.ExperimentalTime::class)

package time

import kotlin.time.Duration

public class TimedValue<T> internal constructor(
    public val value: T,

    public val duration: Duration,
) {
    override fun equals(other: Any?): Boolean =
        other is TimedValue<*> &&
            value == other.value &&
            duration == other.duration

    override fun hashCode(): Int {
        var result = value?.hashCode() ?: 0
        result = 31 * result + duration.hashCode()
        return result
    }

    public override fun toString(): String =
        "TimedValue(value=$value, duration=${duration.toString()})"
}
