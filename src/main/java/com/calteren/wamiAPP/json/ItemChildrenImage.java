/*
 * Wraps one image file name and passes it between Android components as a Parcelable that writes
 * and reads that single string.
 */
package com.calteren.wamiAPP.json;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemChildrenImage implements Parcelable {
    /**
     * Package-private, so code in the same package can read or set it directly as well as through
     * the accessors.
     */
    String file_name;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    /**
     * The only constructor. It reads the one string that writeToParcel wrote, so the two must
     * change together.
     */
    public ItemChildrenImage(Parcel source) {
        this.file_name = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.file_name);
    }
    public static final Parcelable.Creator<ItemChildrenImage> CREATOR
            = new Parcelable.Creator<ItemChildrenImage>() {
        @Override
        public ItemChildrenImage createFromParcel(Parcel source) {
            return new ItemChildrenImage(source);
        }

        @Override
        public ItemChildrenImage[] newArray(int size) {
            return new ItemChildrenImage[size];
        }
    };

}
