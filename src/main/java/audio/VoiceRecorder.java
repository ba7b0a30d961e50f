/*
 * Records audio into an MPEG-4/AAC file with one MediaRecorder per session and reports start,
 * elapsed time, stop and errors to an optional callback. startRecording configures and starts the
 * recorder, stores the start time and output path, sets the recording flag and begins a 20 ms tick
 * that reports elapsed time while the flag is set. stopRecording cancels the tick, stops and
 * releases the recorder, reports the length and path, then clears all session fields. A callback
 * set before startRecording receives the start event, and it must still be set during
 * stopRecording to receive the stop event.
 */
package audio;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class VoiceRecorder {
    /**
     * Uses the constructing thread's looper, so progress ticks and their callbacks run on that
     * thread.
     */
    private final Handler handler = new Handler();

    private MediaRecorder recorder;
    private RecorderCallback callback;

    /**
     * Null outside a session. Both the tick and stopRecording (when a callback is set) require it.
     */
    private Long startTimeNs;
    private boolean recording;
    private String outputPath;

    private void scheduleProgressTick() {
        // A 20 ms delay gives about 50 progress updates per second.
        handler.postDelayed(progressTicker, 20);
    }

    final private Runnable progressTicker = () -> onProgressTick(VoiceRecorder.this);

    private static void onProgressTick(VoiceRecorder voiceRecorder) {
        Intrinsics.checkNotNullParameter(voiceRecorder, "this$0");
        if (voiceRecorder.recording) {
            long currentTimeInNs = System.nanoTime();
            if (voiceRecorder.callback != null) {
                RecorderCallback recorderCallback = voiceRecorder.callback;
                Long l = voiceRecorder.startTimeNs;
                Intrinsics.checkNotNull(l);
                long startTimeNs = l;
                // Elapsed time comes from the monotonic nanoTime: a start of 1,000,000,000 and a
                // current reading of 3,500,000,000 report 2,500,000,000 ns, which the view model
                // shows as "00:02".
                recorderCallback.onRecordingProgress(currentTimeInNs - startTimeNs);
            }
            voiceRecorder.scheduleProgressTick();
        }
    }

    public final void setCallback(RecorderCallback recorderCallback) {
        Intrinsics.checkNotNullParameter(recorderCallback, "callback");
        this.callback = recorderCallback;
    }

    public final boolean isRecording() {
        return this.recording;
    }

    public final void clearCallback() {
        this.callback = null;
    }

    public final void startRecording(File outputFile) {
        Intrinsics.checkNotNullParameter(outputFile, "outputFile");
        this.recorder = new MediaRecorder();
        MediaRecorder recorder = this.recorder;

        // Records at 44.1 kHz and 96 kbit/s.
        int sampleRateInHz = 44100;
        recorder.setAudioSamplingRate(sampleRateInHz);

        final int encodingBitRate = 96000;
        recorder.setAudioEncodingBitRate(encodingBitRate);

        // no duration limit
        recorder.setMaxDuration(-1);

        // The audio source must be set before the output format, and the format before the encoder
        // and output file, as MediaRecorder requires before prepare().
        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); // mp4
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); // aac
        recorder.setAudioChannels(2); // stereo

        String recordOutputPath = outputFile.getAbsolutePath();
        recorder.setOutputFile(recordOutputPath);
        try {
            recorder.prepare();
            recorder.start();
            // The start time is taken after start() succeeds, and the tick is scheduled only then.
            // The first tick, 20 ms later, finds recording already true.
            startTimeNs = System.nanoTime();
            scheduleProgressTick();
            outputPath = outputFile.getAbsolutePath();
            recording = true;
            if (this.callback != null) {
                RecorderCallback recorderCallback = this.callback;
                recorderCallback.onRecordingStarted();
            }
        } catch (IllegalStateException ex) {
            recorder.release();
            this.recorder = null;
            if (this.callback != null) {
                RecorderCallback recorderCallback = this.callback;
                recorderCallback.onRecordingError();
            }
        } catch (IOException ex) {
            // The recorder is released before the IOException from prepare() is rethrown
            // unchecked.
            recorder.release();
            this.recorder = null;
            throw sneakyThrow(ex);
        }

    }

    public final void stopRecording() {
        // The tick is cancelled first so no progress is reported after the stop event.
        handler.removeCallbacks(progressTicker);
        MediaRecorder recorderToStop = this.recorder;
        if (recorderToStop != null) {
            try {
                recorderToStop.stop();
            } catch (RuntimeException ex) {
                // no audio data captured yet; the recorder is still released below
            }
        }
        MediaRecorder recorderToRelease = this.recorder;
        if (recorderToRelease != null) {
            recorderToRelease.release();
        }
        // The reported length is measured at stop time, from the same start time the ticks use.
        if (this.callback != null) {
            RecorderCallback recorderCallback = this.callback;
            long currentTimeInNs = System.nanoTime();
            Long l = this.startTimeNs;
            Intrinsics.checkNotNull(l);
            String path = this.outputPath;
            Intrinsics.checkNotNull(path);
            recorderCallback.onRecordingStopped(currentTimeInNs - l,
                path);
        }
        // Resetting every session field leaves the recorder ready for the next startRecording.
        this.recording = false;
        this.startTimeNs = null;
        this.outputPath = null;
        this.recorder = null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Receives session events; onRecordingProgress runs on the handler thread, and the others run
     * on the thread that called start or stop.
     */
    public interface RecorderCallback {

        void onRecordingError();

        void onRecordingStarted();

        void onRecordingProgress(long progressInNs);

        void onRecordingStopped(long lengthInNs,
            String filePath);
    }

}
