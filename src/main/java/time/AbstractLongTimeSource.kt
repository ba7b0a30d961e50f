/*
 * Adapts a subclass's raw Long clock into a TimeSource. Each mark stores read() and later reports
 * the difference, converted through unit.
 */
@file:OptIn(kotlin.time.ExperimentalTime::class)

package time

import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlin.time.toDuration

public abstract class AbstractLongTimeSource(protected val unit: TimeUnit) : TimeSource {
    override fun markNow(): TimeMark =
        LongTimeMark(
            read(),
            this,
            Duration.ZERO,
        )

    protected abstract fun read(): Long

    private class LongTimeMark(
        private val startedAt: Long,
        private val source: AbstractLongTimeSource,
        private val offset: Duration,
    ) : TimeMark() {
        override fun elapsedNow(): Duration =
            (source.read() - startedAt).toDuration(source.unit) + offset
    }
}
