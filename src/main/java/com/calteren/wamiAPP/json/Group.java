/*
 * Holds one push group, read by Gson and moved between components as a Parcelable. The adapter
 * changes value through setValue when the user flips a toggle, so a Group instance is the shared
 * state of that choice.
 */
package com.calteren.wamiAPP.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One push group of {@link NotifyGroup}, read with Gson: {"id":"7","name":"...","value":true}.
 * value tells whether this device is subscribed to the group.
 */
public class Group implements Parcelable {
    /**
     * The id is kept as the string it arrived as.
     */
    private String id;
    private String name;
    private boolean value;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        // Only the local copy changes; sending the choice to the server is left to the caller.
        this.value = value;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Group(Parcel source) {
        // The order must match writeToParcel: id, name, then value.
        id = source.readString();
        name = source.readString();
        // The boolean travels as an int, 1 for true and 0 for false.
        value = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(value ? 1 : 0);
    }

    /**
     * Android looks up this public static field by name to rebuild a Group from a Parcel.
     */
    public static final Parcelable.Creator<Group> CREATOR
            = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    @Override
    public String toString() {
        return "GROUP: [id: " + id + ", name: " + name + ", value: " + value + "]";
    }
}
