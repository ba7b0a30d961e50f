/*
 * Defines play and stop operations plus two observable streams: playback state and
 * position/duration progress.
 */
package audio;

import app.core.WeakObserverList;

public interface Player {
    void play(String path);

    void stop();

    boolean isPlaying();

    WeakObserverList<RecordingDuration> getProgressLiveData();

    WeakObserverList<PlaybackState> getStateLiveData();

    enum PlaybackState {
        PLAYING,
        STOPPED
    }
}
