package time

import java.util.concurrent.TimeUnit

/**
 * Marks measure time by reading the same source again, converting the tick difference with the
 * source's unit.
 */
public abstract class AbstractLongTimeSource(protected val unit: TimeUnit) : TimeSource {
    override fun markNow(): TimeMark =
        LongTimeMark(
            read(),
            this,
            Duration.zero,
        )

    protected abstract fun read(): Long

    private class LongTimeMark(
        private val startedAt: Long,
        private val source: AbstractLongTimeSource,
        private val offset: Duration,
    ) : TimeMark() {
        override fun elapsed(): Duration =
            (source.read() - startedAt).toDuration(source.unit) + offset
    }
}
