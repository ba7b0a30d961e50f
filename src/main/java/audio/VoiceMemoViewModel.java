/*
 * Drives a record-then-preview flow for voice memos and exposes LiveData for the UI state, elapsed
 * recording time, a playback flag and playback progress. toggleRecording either starts a
 * VoiceRecorder that writes a timestamp-named mp4 into the provided directory, with this view
 * model as its callback, or stops it. The recorder's callbacks update the length, and on stop they
 * store the file and switch to PREVIEW. togglePlayback plays or stops that file through the
 * injected Player, whose state and progress streams are mirrored into isPlaying and
 * playbackProgress. deliverRecording hands the file on, while discardRecording deletes it, and
 * both return to RECORD.
 */
package audio;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import app.core.FilesDirectoryProvider;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NotImplementedError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class VoiceMemoViewModel extends ViewModel implements VoiceRecorder.RecorderCallback {

    final private Player player;
    final private FilesDirectoryProvider filesDirectoryProvider;
    final private VoiceRecorder recorder;
    /**
     * Set only by onRecordingStopped; holds the file to preview, deliver or delete, and is null
     * otherwise.
     */
    private File recordFile;

    /**
     * Each lazy value is created on its first getter call with the value from its Init object.
     */
    final private Lazy<MutableLiveData<Long>> lengthOfRecordInNs = LazyKt.lazy(LengthInit.INSTANCE);
    final private Lazy<MutableLiveData<Boolean>> recordingFinished = LazyKt.lazy(RecordingFinishedInit.INSTANCE);
    final private Lazy<MutableLiveData<Boolean>> isPlaying = LazyKt.lazy(IsPlayingInit.INSTANCE);

    /**
     * Holds no value until the player reports progress or discardRecording resets it to 0/0.
     */
    final private MutableLiveData<RecordingDuration> playbackProgress = new MutableLiveData<>();
    final private Lazy<MutableLiveData<UiState>> state = LazyKt.lazy(StateInit.INSTANCE);

    private final MutableLiveData<Long> getLengthOfRecordInNsMutable() {
        return this.lengthOfRecordInNs.getValue();
    }
    private final MutableLiveData<UiState> getStateMutable() {
        return this.state.getValue();
    }

    private final MutableLiveData<Boolean> getIsPlayingMutable() {
        return this.isPlaying.getValue();
    }

    private final MutableLiveData<Boolean> getRecordingFinishedMutable() {
        return this.recordingFinished.getValue();
    }

    private static String formatDuration(Long lengthInNs) {
        String result;
        TimeUnit unit = TimeUnit.NANOSECONDS;
        Intrinsics.checkNotNullExpressionValue(lengthInNs, "it");
        // The long is cast to int before the modulo, and hours drop out: 3,725 s gives 62 minutes,
        // and 62 % 60 = 2, with 3,725 % 60 = 5 seconds, so the result is "02:05".
        int minutes = (int) unit.toMinutes(lengthInNs) % 60;
        int seconds = (int) unit.toSeconds(lengthInNs) % 60;
        if (minutes > 0) {
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            String format = "%02d:%02d";
            Object[] args = new Object[]{minutes, seconds};
            Object[] argsCopy = Arrays.copyOf(args, 2);
            result = String.format(format, argsCopy);
            Intrinsics.checkNotNullExpressionValue(result, "java.lang.String.format(format, *args)");
        } else if (seconds > 0) {
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            String format = "00:%02d";
            Object[] args = new Object[]{seconds};
            Object[] argsCopy = Arrays.copyOf(args, 1);
            result = String.format(format, argsCopy);
            Intrinsics.checkNotNullExpressionValue(result, "java.lang.String.format(format, *args)");
        } else {
            result = "00:00";
        }

        return result;
    }

    private static void onPlaybackProgress(VoiceMemoViewModel viewModel, RecordingDuration recording) {
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        viewModel.playbackProgress.setValue(recording);
    }

    public final LiveData<Boolean> getIsPlaying() {
        return getIsPlayingMutable();
    }

    public final LiveData<Boolean> getRecordingFinished() {
        return getRecordingFinishedMutable();
    }

    public enum UiState {
        RECORD,
        PREVIEW
    }

    public VoiceMemoViewModel(Player mediaPlayer, FilesDirectoryProvider filesDirectoryProvider) {
        super();
        Intrinsics.checkNotNullParameter(mediaPlayer, "mediaPlayer");
        Intrinsics.checkNotNullParameter(filesDirectoryProvider, "filesDirectoryProvider");

        this.player = mediaPlayer;
        this.filesDirectoryProvider = filesDirectoryProvider;

        // Both observers are registered with this as the owner, so onCleared can remove them by
        // that same key.
        mediaPlayer.getProgressLiveData().addObserver(this, (progress) -> onPlaybackProgress(this, progress));
        mediaPlayer.getStateLiveData().addObserver(this, (playbackState) -> onPlayerStateChanged(this, playbackState));

        this.recorder = new VoiceRecorder();
    }

    @Override
    protected void onCleared() {
        // The player outlives each view model, so its observers go with the view model.
        player.getProgressLiveData().removeObserver(this);
        player.getStateLiveData().removeObserver(this);
    }

    private static void onPlayerStateChanged(final VoiceMemoViewModel viewModel,
        final Player.PlaybackState playbackState) {
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        // A null state is ignored and leaves isPlaying unchanged.
        if (playbackState != null) {
            switch (playbackState) {
                case PLAYING:
                    viewModel.getIsPlayingMutable().setValue(true);
                    break;
                case STOPPED:
                    viewModel.getIsPlayingMutable().setValue(false);
                    break;
            }
        }
    }

    public void deliverRecording(VoiceMemoController.ReceiveVoiceMemo receiveVoiceMemo) {
        Intrinsics.checkNotNullParameter(receiveVoiceMemo, "receiveVoiceMemo");
        // A recording must have stopped first; with recordFile null, this check throws.
        Intrinsics.checkNotNull(recordFile);
        String voiceMemoPath = recordFile.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(voiceMemoPath, "recordFile!!.absolutePath");
        VoiceMemo voiceMemo = new VoiceMemo(voiceMemoPath);
        receiveVoiceMemo.onReceive(voiceMemo);
        // Clearing the file here means a later discardRecording will not delete the delivered memo
        // and togglePlayback will no longer play it.
        this.recordFile = null;
        getStateMutable().setValue(UiState.RECORD);
    }

    public void discardRecording() {
        this.getStateMutable().setValue(VoiceMemoViewModel.UiState.RECORD);
        // Playback stops before the file is deleted below. Progress is then reset to 0/0 so
        // observers clear their display.
        this.player.stop();
        MutableLiveData<RecordingDuration> duration = this.playbackProgress;
        duration.setValue(new RecordingDuration(0L, 0L));
        File file = this.recordFile;
        if (file != null) {
            // The result of delete() is ignored; the reference is dropped either way.
            file.delete();
        }
        this.recordFile = null;
    }

    public void togglePlayback() {
        if (player.isPlaying()) {
            player.stop();
        } else {
            // With no recorded file, a toggle while stopped does nothing.
            if (recordFile != null) {
                Player currentPlayer = player;
                File file = recordFile;
                Intrinsics.checkNotNull(file);
                String path = file.getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(path, "recordFile!!.absolutePath");
                currentPlayer.play(path);
            }
        }

    }

    public void toggleRecording() {
        if (recorder.isRecording()) {
            recorder.stopRecording();
            // The callback is cleared only after stopRecording, so onRecordingStopped still
            // reaches this view model and moves it to PREVIEW.
            recorder.clearCallback();
        } else {
            recorder.setCallback((VoiceRecorder.RecorderCallback) this);
            // The quoted '.mp4' is a literal suffix after a timestamp down to milliseconds, which
            // keeps names distinct between sessions.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS'.mp4'");
            String recordName = "threads-voice-memo-" + sdf.format(new Date());
            File recordFile = new File(this.filesDirectoryProvider.getDirectory(), recordName);
            recorder.startRecording(recordFile);
        }
    }

    public final LiveData<RecordingDuration> getPlaybackProgress() {
        return this.playbackProgress;
    }

    /**
     * Each call builds a new mapped LiveData through formatDuration, so callers should keep and
     * observe a single instance.
     */
    public final LiveData<String> getFormattedLength() {
        LiveData<String> map = Transformations.map(getLengthOfRecordInNsMutable(), (length) -> formatDuration(length)
        );
        Intrinsics.checkNotNullExpressionValue(map,
            "map(lengthOfRecordInNs) {\n            val minutes = TimeUnit.NANOSECONDS.toMinutes(it).toInt() % 60\n            val seconds = TimeUnit.NANOSECONDS.toSeconds(it).toInt() % 60\n            return@map when {\n                minutes > 0 -> String.format(\"%02d:%02d\", minutes, seconds)\n                seconds > 0 -> String.format(\"00:%02d\", seconds)\n                else -> {\n                    \"00:00\"\n                }\n            }\n        }");
        return map;
    }

    public final LiveData<VoiceMemoViewModel.UiState> getState() {
        return this.getStateMutable();
    }

    @Override
    public void onRecordingStopped(long lengthInNs,
        String filePath) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        // The flag is true while recording, because it is set in onRecordingStarted, and false
        // once recording stops.
        getRecordingFinishedMutable().setValue(false);
        // The path reported by the recorder becomes the file that the preview, deliver and discard
        // actions use.
        this.recordFile = new File(filePath);
        this.getStateMutable().setValue(UiState.PREVIEW);
    }

    @Override
    public void onRecordingError() {
        String msg = "Add audio record error handling";
        throw new NotImplementedError("An operation is not implemented: " + msg);
    }

    @Override
    public void onRecordingStarted() {
        getRecordingFinishedMutable().setValue(true);
    }

    @Override
    public void onRecordingProgress(long progressInNs) {
        // Called about every 20 ms by the recorder's tick with the elapsed nanoseconds, which
        // drives getFormattedLength.
        getLengthOfRecordInNsMutable().setValue(progressInNs);
    }

}
