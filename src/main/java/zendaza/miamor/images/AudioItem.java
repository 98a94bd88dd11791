/*
 * Parcelable type that carries no data: writeToParcel writes nothing and CREATOR returns a fresh
 * empty instance, so a parcel round trip yields an equivalent item. The private constructor leaves
 * CREATOR as the only way to create one.
 */
package zendaza.miamor.images;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public final AudioItem createFromParcel(Parcel source) {
            return new AudioItem();
        }

        @Override
        public final AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private AudioItem() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

    }
}
