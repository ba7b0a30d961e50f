package pelvilor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of an action sheet: a title string resource and a second resource for the subtitle.
 * Subclasses carry what the row acts on. Parcelable so a list of rows can travel in a controller's
 * arguments; a row read back from a parcel is a plain ListItem with the same two resources.
 */
public class ListItem implements Parcelable {
    private final int titleRes;
    private final int subtitleRes;

    public ListItem(int titleRes, int subtitleRes) {
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getSubtitleRes() {
        return subtitleRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getTitleRes());
        dest.writeInt(getSubtitleRes());
    }

    public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {
        @Override
        public ListItem createFromParcel(Parcel source) {
            return new ListItem(source.readInt(), source.readInt());
        }

        @Override
        public ListItem[] newArray(int size) {
            return new ListItem[size];
        }
    };
}
