/*
 * Supplies the starting UI state for the view model: each invoke() returns a new MutableLiveData
 * holding RECORD, the recording screen.
 */
package audio;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class StateInit extends Lambda<MutableLiveData<VoiceMemoViewModel.UiState>> implements Function0<MutableLiveData<VoiceMemoViewModel.UiState>> {
    public static final StateInit INSTANCE = new StateInit();

    @Override
    public final MutableLiveData<VoiceMemoViewModel.UiState> invoke() {
        return new MutableLiveData(VoiceMemoViewModel.UiState.RECORD);
    }

    StateInit() {
        super(0);
    }
}
