package audio

/**
 * A finished voice memo recording: the absolute path of its audio file.
 */
class VoiceMemo(val path: String)
