/*
 * Carries a list of Group objects through a Parcel by wrapping the list in a Bundle under the key
 * "group". The Parcel constructor reads that Bundle back using Group's class loader. toString
 * prints the groups comma-separated inside brackets.
 */
package com.calteren.wamiAPP.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NotifyGroup implements Parcelable {
    private List<Group> group;

    public List<Group> getGroups() {
        return group;
    }

    public void setGroups(List<Group> groups) {
        this.group = groups;
    }

    public NotifyGroup(Parcel source) {
        // Group's class loader is passed so that the Bundle can rebuild the Group parcelables it
        // holds when they are read.
        Bundle b = source.readBundle(Group.class.getClassLoader());
        group = b.getParcelableArrayList("group");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle b = new Bundle();
        // The cast requires group to be an ArrayList or null, and any other List type throws
        // ClassCastException.
        b.putParcelableArrayList("group", (ArrayList<Group>)group);
        dest.writeBundle(b);

    }
    public static final Parcelable.Creator<NotifyGroup> CREATOR
            = new Parcelable.Creator<NotifyGroup>() {
        @Override
        public NotifyGroup createFromParcel(Parcel source) {
            return new NotifyGroup(source);
        }

        @Override
        public NotifyGroup[] newArray(int size) {
            return new NotifyGroup[size];
        }
    };

    @Override
    public String toString() {
        // The counter i leaves out the separator after the last element, so three groups print as
        // "NOTIFY_GROUP: [a, b, c]" with no trailing comma.
        StringBuilder sb = new StringBuilder();
        int  i = 0;
        sb.append("NOTIFY_GROUP: [");
        for (Group g: group) {
            sb.append(g.toString());
            if (i != group.size()-1)
                sb.append(", ");
            i++;
        }
        sb.append("]");
        return sb.toString();
    }
}
