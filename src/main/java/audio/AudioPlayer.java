/*
 * Plays one audio file at a time through a MediaPlayer and publishes two streams to weak
 * observers: the playback state, and the current position and duration every 500 ms while playing.
 * play() stops any current playback, then builds and starts a new player, starts the tick loop and
 * sets PLAYING. stop(), which also runs when a track completes, cancels the tick, releases the
 * player and sets STOPPED. The tick reposts itself only while the state is PLAYING and a player is
 * held.
 */
package audio;

import android.media.MediaPlayer;
import android.os.Handler;

import app.core.WeakObserverList;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class AudioPlayer implements Player, MediaPlayer.OnCompletionListener {
    /**
     * Built on the constructing thread's looper, so ticks run on that thread, and that thread must
     * have a looper.
     */
    private final Handler handler = new Handler();

    private MediaPlayer mediaPlayer;
    private PlaybackState state = PlaybackState.STOPPED;
    private WeakObserverList<PlaybackState> stateLiveData = new WeakObserverList<>();

    private WeakObserverList<RecordingDuration> progressLiveData = new WeakObserverList<>();

    private void setState(PlaybackState state) {
        this.state = state;
        this.stateLiveData.notifyObservers(state);
    }

    private static void onProgressTick(AudioPlayer audioPlayer) {
        Intrinsics.checkNotNullParameter(audioPlayer, "this$0");
        // Once stop() has run, this check fails and the tick does not repost, which ends the loop.
        if (audioPlayer.isPlaying() && audioPlayer.mediaPlayer != null) {
            audioPlayer.progressLiveData.notifyObservers(new RecordingDuration(
                audioPlayer.mediaPlayer.getCurrentPosition(),
                audioPlayer.mediaPlayer.getDuration()));
            audioPlayer.scheduleProgressTick();
        }

    }

    private final void scheduleProgressTick() {
        handler.postDelayed(this.progressTicker, (long) 500);
    }

    final private Runnable progressTicker = () -> onProgressTick(AudioPlayer.this);

    @Override
    public WeakObserverList<RecordingDuration> getProgressLiveData() {
        return this.progressLiveData;
    }

    @Override
    public WeakObserverList<Player.PlaybackState> getStateLiveData() {
        return this.stateLiveData;
    }

    @Override
    public boolean isPlaying() {
        return state.equals(PlaybackState.PLAYING);
    }

    @Override
    public void play(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        try {
            // Stopping first cancels the old tick and releases the old player, so only one
            // MediaPlayer is held at a time.
            if (!state.equals(PlaybackState.STOPPED)) {
                stop();
            }
            final MediaPlayer localPlayer = new MediaPlayer();
            try {
                localPlayer.setOnCompletionListener(this);
                localPlayer.setDataSource(path);
                localPlayer.prepare();
                localPlayer.start();
            } catch (IOException | RuntimeException ex) {
                // A player that fails setup is released here so it is not leaked; mediaPlayer
                // stays null and the state stays STOPPED.
                localPlayer.release();
                throw ex;
            }
            // The first tick fires 500 ms later on the handler thread, after the next two lines
            // have set mediaPlayer and PLAYING, so its check passes.
            scheduleProgressTick();
            mediaPlayer = localPlayer;
            setState(PlaybackState.PLAYING);
        } catch (IOException ex) {
            // The IOException is rethrown unchecked because Player.play declares no checked
            // exceptions.
            throw sneakyThrow(ex);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion goes through the same teardown, so observers see STOPPED when a track ends on
        // its own.
        stop();
    }

    @Override
    public void stop() {
        // With no player held, stop() only cancels ticks and publishes STOPPED again.
        handler.removeCallbacks(progressTicker);
        MediaPlayer localPlayer = mediaPlayer;
        if (localPlayer != null) localPlayer.stop();
        if (localPlayer != null) localPlayer.release();
        mediaPlayer = null;
        setState(PlaybackState.STOPPED);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
