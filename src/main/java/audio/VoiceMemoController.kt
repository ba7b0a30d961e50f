/*
 * Shows a bottom sheet for recording, previewing, sending or discarding a voice memo, with all
 * audio work delegated to a VoiceMemoViewModel. The view model is fetched when a context becomes
 * available. LiveData from it drives the record and play button states, which container is
 * visible, and the status and timer text. Before the view detaches or a memo is sent,
 * syncViewModelState stops any recording or playback still running. The companion's show method
 * copies the host's args, makes the host the memo's receiver, and deactivates the host's presenter
 * until onDismiss reactivates it.
 */
package audio

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.router.StyledBottomSheetPresenter
import com.zentelor.android.R
import com.zentelor.android.ui.widget.actionbutton.ActionButton
import java.util.concurrent.TimeUnit
import org.koin.java.KoinJavaComponent
import app.analytics.ScreenType
import ui.base.BaseController

/**
 * Bottom sheet with record, playback, send and cancel buttons, which lets a user record a voice memo and send it to
 * the target controller, which must implement [ReceiveVoiceMemo].
 */
class VoiceMemoController(bundle: Bundle) : BaseController(bundle) {

    interface ReceiveVoiceMemo {
        fun onReceive(voiceMemo: VoiceMemo)
    }

    /**
     * Assigned in onContextAvailable, so that callback must run before onCreateView, onAttach or
     * any click handler; otherwise reading this throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: VoiceMemoViewModel

    /**
     * Invoked only from onSendClicked; show sets it to reactivate the host's presenter.
     */
    var onDismiss: (() -> Unit)? = null

    override fun getScreenType() = ScreenType.VOICE_MEMO

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.controller_voice_memo, container, false)
        root.findViewById<ActionButton>(R.id.rec_action_button).setOnClickListener {
            onRecordButtonClicked(
                it
            )
        }
        root.findViewById<ActionButton>(R.id.play_action_button).setOnClickListener {
            onPlayButtonClicked(
                it
            )
        }
        root.findViewById<Button>(R.id.send_recorded_voice_message).setOnClickListener {
            onSendClicked(
                it
            )
        }
        root.findViewById<Button>(R.id.cancel_recorded_voice_message_button).setOnClickListener {
            onCancelClicked(
                it
            )
        }
        // Playback progress is observed once per created view, while the other LiveData observers
        // are re-registered on every attach; each replaces the last.
        viewModel.playbackProgress.removeObservers(this)
        viewModel.playbackProgress.observe(this) { duration -> updateDuration(root, duration) }
        return root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        viewModel.recordingFinished.removeObservers(this)
        viewModel.isPlaying.removeObservers(this)
        viewModel.state.removeObservers(this)
        viewModel.formattedLength.removeObservers(this)
        // A true value from recordingFinished is treated as recording in progress: the record
        // button is highlighted and labelled "Stop Recording".
        viewModel.recordingFinished.observe(this) { isRecording -> updateRecordButton(view, isRecording) }
        viewModel.isPlaying.observe(this) { playing -> updatePlayButton(view, playing) }
        viewModel.state.observe(this) { state -> updateStateVisibility(view, state) }
        viewModel.formattedLength.observe(this) { text -> updateStatusText(view, text) }
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // Whatever class is requested, the factory returns the Koin-provided VoiceMemoViewModel.
        viewModel = viewModelProvider(ViewModelFactory()).get(VoiceMemoViewModel::class.java)
    }

    override fun onDetach(view: View) {
        // This runs before super.onDetach, so recording or playback is stopped while the
        // controller is still attached.
        syncViewModelState()
        super.onDetach(view)
    }

    /**
     * Hours are dropped by the modulo: 75,500 ms gives 1 min 15 s, so "01:15"; 9,000 ms gives
     * "00:09"; under 1,000 ms gives "00:00"; 3,661,000 ms is 61 minutes, which wraps to "01:01".
     */
    private fun formatDuration(duration: RecordingDuration): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(duration.millis).toInt() % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(duration.millis).toInt() % 60
        return when {
            minutes > 0 -> String.format("%02d:%02d", minutes, seconds)
            seconds > 0 -> String.format("00:%02d", seconds)
            else -> "00:00"
        }
    }

    private fun updateRecordButton(view: View, isRecording: Boolean) {
        if (isRecording) {
            view.findViewById<ActionButton>(R.id.rec_action_button)
                .state = ActionButton.State.HIGHLIGHTED
            view.findViewById<ActionButton>(R.id.rec_action_button)
                .contentDescription = "Stop Recording"
        } else {
            view.findViewById<ActionButton>(R.id.rec_action_button)
                .state = ActionButton.State.NEUTRAL
            view.findViewById<ActionButton>(R.id.rec_action_button)
                .contentDescription = "Start Recording"
        }
    }

    private fun updatePlayButton(view: View, isPlaying: Boolean) {
        if (isPlaying) {
            view.findViewById<ActionButton>(R.id.play_action_button)
                .state = ActionButton.State.HIGHLIGHTED
            view.findViewById<ActionButton>(R.id.play_action_button)
                .contentDescription = "Stop playback"
        } else {
            view.findViewById<ActionButton>(R.id.play_action_button)
                .state = ActionButton.State.NEUTRAL
            view.findViewById<ActionButton>(R.id.play_action_button)
                .contentDescription = "Play"
        }
    }

    /**
     * A null state falls into the else branch, so neither container changes visibility.
     */
    private fun updateStateVisibility(view: View, state: VoiceMemoViewModel.UiState?) {
        when (state) {
            VoiceMemoViewModel.UiState.RECORD -> {
                view.findViewById<ConstraintLayout>(R.id.record_container).visibility =
                    View.VISIBLE
                view.findViewById<ConstraintLayout>(R.id.preview_container).visibility = View.GONE
            }
            VoiceMemoViewModel.UiState.PREVIEW -> {
                view.findViewById<ConstraintLayout>(R.id.record_container).visibility = View.GONE
                view.findViewById<ConstraintLayout>(R.id.preview_container).visibility = View.VISIBLE
            }
            else -> {
                // Other states leave the layout unchanged.
            }
        }
    }

    private fun updateStatusText(view: View, formattedText: String?) {
        view.findViewById<TextView>(R.id.statusTextView).text = formattedText
    }

    private fun onRecordButtonClicked(view: View) {
        viewModel.toggleRecording()
    }

    private fun onPlayButtonClicked(view: View) {
        viewModel.togglePlayback()
    }

    /**
     * Stops any active recording or playback before delivering the memo. The cast throws if the
     * target controller is null or does not implement ReceiveVoiceMemo.
     */
    private fun onSendClicked(view: View) {
        syncViewModelState()
        viewModel.deliverRecording(targetController as ReceiveVoiceMemo)
        onDismiss?.invoke()
    }

    /**
     * Discarding does not call onDismiss, so the sheet stays open and the host presenter stays
     * deactivated.
     */
    private fun onCancelClicked(view: View) {
        viewModel.discardRecording()
    }

    private fun updateDuration(view: View, duration: RecordingDuration) {
        view.findViewById<TextView>(R.id.timerTextView).text = formatDuration(duration)
    }

    /**
     * Each toggle acts as a stop here only because it is called when its flag is already true, for
     * example while RECORD is shown with recordingFinished true.
     */
    private fun syncViewModelState() {
        when (viewModel.state.value) {
            VoiceMemoViewModel.UiState.RECORD -> {
                if (viewModel.recordingFinished.value == true) {
                    viewModel.toggleRecording()
                }
            }
            VoiceMemoViewModel.UiState.PREVIEW -> {
                if (viewModel.isPlaying.value == true) {
                    viewModel.togglePlayback()
                }
            }
            else -> {
                // Nothing is running that needs to be stopped.
            }
        }
    }

    class ViewModelFactory : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel?> create(aClass: Class<T>): T {
            // The unchecked cast holds only because VoiceMemoViewModel is the only class this
            // factory is asked for.
            return KoinJavaComponent.inject<VoiceMemoViewModel>(VoiceMemoViewModel::class.java)
                .value as T
        }
    }

    companion object {

        fun show(context: Context, hostController: BaseController) {
            val bundle = Bundle()
            // The host's args are copied into a new bundle, so the sheet sees the same arguments
            // without sharing the host's bundle.
            bundle.putAll(hostController.args)
            val controller =
                VoiceMemoController(bundle)
            controller.targetController = hostController

            val presenter = StyledBottomSheetPresenter(context, hostController, controller)
            presenter.setTitleResource(R.string.voice_memo_bottom_sheet_title)
            // The host's presenter is deactivated as soon as the sheet is built, and only the
            // onDismiss callback below reactivates it.
            presenter.onDeactivated()

            controller.onDismiss = {
                presenter.onActivated()
            }
        }
    }
}
