/*
 * Supplies the starting value for a lazily created playback flag: each invoke() returns a new
 * MutableLiveData holding false.
 */
package audio;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class IsPlayingInit extends Lambda<MutableLiveData<Boolean>> implements Function0<MutableLiveData<Boolean>> {
    public static final IsPlayingInit INSTANCE = new IsPlayingInit();

    @Override
    public final MutableLiveData<Boolean> invoke() {
        return new MutableLiveData(false);
    }

    IsPlayingInit() {
        super(0);
    }
}
