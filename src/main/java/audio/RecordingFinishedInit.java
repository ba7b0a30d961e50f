/*
 * Supplies the starting value for the lazily created recording flag: each invoke() returns a new
 * MutableLiveData holding false.
 */
package audio;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class RecordingFinishedInit extends Lambda<MutableLiveData<Boolean>> implements Function0<MutableLiveData<Boolean>> {
    public static final RecordingFinishedInit INSTANCE = new RecordingFinishedInit();

    @Override
    public final MutableLiveData<Boolean> invoke() {
        return new MutableLiveData(false);
    }

    RecordingFinishedInit() {
        super(0);
    }
}
