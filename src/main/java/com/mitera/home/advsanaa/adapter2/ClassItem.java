/*
 * Id-and-name pair that implements Parcelable so it can travel in Intents or Bundles.
 * writeToParcel writes id then name, and the Parcel constructor reads them back in that same
 * order.
 */
package com.mitera.home.advsanaa.adapter2;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassItem implements Parcelable {

    private String id;
    private String name;

    public ClassItem() {

    }

    /**
     * The read order must match writeToParcel exactly. Reversing one without the other would swap
     * id and name.
     */
    protected ClassItem(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    /**
     * Android looks this field up by the exact name CREATOR when it rebuilds the object from a
     * Parcel.
     */
    public static final Creator<ClassItem> CREATOR = new Creator<ClassItem>() {
        @Override
        public ClassItem createFromParcel(Parcel in) {
            return new ClassItem(in);
        }

        @Override
        public ClassItem[] newArray(int size) {
            return new ClassItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
}
