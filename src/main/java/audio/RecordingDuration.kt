package audio

/**
 * A point in a recording or its playback: the time reached and the whole length, in milliseconds.
 */
data class RecordingDuration(val millis: Long, val totalMillis: Long)
