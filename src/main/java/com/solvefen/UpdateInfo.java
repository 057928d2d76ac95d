/*
 * Immutable data for the update prompt, made Parcelable so it can travel in an Intent extra.
 * writeToParcel and the Parcel constructor must read and write the fields in the same order.
 * CREATOR rebuilds an instance on the receiving side.
 */
package com.solvefen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the update prompt shows, passed to UpdateActivity under the extra "info".
 */
public class UpdateInfo implements Parcelable {
    private final String title;
    private final String updateMsg;
    private final String btnBgColor;
    private final int logoResId;
    private final boolean forceUpdate;
    private final String updateTarget;

    /**
     * @param logoResId layout shown as the logo, -1 for the app icon
     * @param updateTarget a store link or a web address
     */
    public UpdateInfo(String title, String updateMsg, String btnBgColor, int logoResId,
                      boolean forceUpdate, String updateTarget) {
        this.title = title;
        this.updateMsg = updateMsg;
        this.btnBgColor = btnBgColor;
        this.logoResId = logoResId;
        this.forceUpdate = forceUpdate;
        this.updateTarget = updateTarget;
    }

    /**
     * Reads in exactly the order that writeToParcel writes. Changing either order alone would
     * shift every later field.
     */
    protected UpdateInfo(Parcel in) {
        title = in.readString();
        updateMsg = in.readString();
        btnBgColor = in.readString();
        logoResId = in.readInt();
        // Parcel has no boolean read here, so the flag travels as an int: 1 for true, 0 for false.
        forceUpdate = in.readInt() != 0;
        updateTarget = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public String getBtnBgColor() {
        return btnBgColor;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getUpdateTarget() {
        return updateTarget;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(updateMsg);
        dest.writeString(btnBgColor);
        dest.writeInt(logoResId);
        // Matches the int read in the Parcel constructor.
        dest.writeInt(forceUpdate ? 1 : 0);
        dest.writeString(updateTarget);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field, named CREATOR, to rebuild the object from a
     * parcel.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
