/*
 * Parcelable view state that keeps, alongside the parent's saved state, a map from string keys to
 * Bundles. writeToParcel writes the parent state, the entry count, all keys as a string array and
 * then all Bundles as a typed array. The private Parcel constructor reads them back in that order
 * and rebuilds the map, so the two must change together. CREATOR builds instances from a Parcel,
 * with or without a ClassLoader.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import androidx.collection.SimpleArrayMap;

public class ExtendableSavedState extends AbsSavedState {

    public final SimpleArrayMap<String, Bundle> states;

    @Override
    public String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        final int n = states.size();
        dest.writeInt(n);
        String[] keys = new String[n];
        Bundle[] savedStates = new Bundle[n];
        for (int i = 0; i < n; i++) {
            keys[i] = states.keyAt(i);
            savedStates[i] = states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(savedStates, 0);
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);

        states = new SimpleArrayMap<>();
    }

    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        final int n = in.readInt();
        String[] keys = new String[n];
        // Both arrays are sized from the count first, because readStringArray and readTypedArray
        // fill a given array and need its length to match what was written.
        in.readStringArray(keys);
        Bundle[] savedStates = new Bundle[n];
        in.readTypedArray(savedStates, Bundle.CREATOR);
        states = new SimpleArrayMap<>(n);
        // Keys and Bundles pair up by index, since writeToParcel filled both arrays from keyAt(i)
        // and valueAt(i).
        for (int i = 0; i < n; i++) {
            states.put(keys[i], savedStates[i]);
        }
    }

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel) {
            return new ExtendableSavedState(parcel, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ExtendableSavedState(parcel, classLoader);
        }

        @Override
        public ExtendableSavedState[] newArray(int i) {
            return new ExtendableSavedState[i];
        }
    };

}
