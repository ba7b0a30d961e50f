/*
 * Supplies a new MutableLiveData holding 0L, which is the recording length before any progress is
 * reported.
 */
package audio;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class LengthInit extends Lambda<MutableLiveData<Long>> implements Function0<MutableLiveData<Long>> {
    public static final LengthInit INSTANCE = new LengthInit();

    @Override
    public final MutableLiveData<Long> invoke() {
        return new MutableLiveData(0L);
    }

    LengthInit() {
        super(0);
    }
}
