/*
 * Holds the display and launch settings of one function entry and can be written to and rebuilt
 * from a Parcel. The settings are a name, a title string resource, a position and a sort order,
 * visible, clickable and enabled flags, and a target Class. writeToParcel and the Parcel
 * constructor must keep the same field order, and CREATOR is what rebuilds instances from a
 * parcel.
 */
package com.ralvivan.speedtest.newonu;

import android.os.Parcel;
import android.os.Parcelable;

public class FuncInfo implements Parcelable {
    /**
     * Parcelable requires this field. createFromParcel delegates to the protected Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<FuncInfo> CREATOR = new Creator<FuncInfo>() {
        @Override
        public FuncInfo createFromParcel(Parcel in) {
            return new FuncInfo(in);
        }

        @Override
        public FuncInfo[] newArray(int size) {
            return new FuncInfo[size];
        }
    };
    private boolean enabled;
    private boolean visible;
    private boolean clickable;
    private int position;
    private int titleResId;
    private int sortOrder;
    private String name;
    private Class<?> targetClass;

    /**
     * The parameters start with visible and end with enabled, unlike the parcel order, which
     * begins with enabled.
     */
    public FuncInfo(boolean visible, boolean clickable, int position, int titleResId, int sortOrder, String name, Class<?> targetClass, boolean enabled) {
        this.visible = visible;
        this.clickable = clickable;
        this.position = position;
        this.titleResId = titleResId;
        this.sortOrder = sortOrder;
        this.name = name;
        this.targetClass = targetClass;
        this.enabled = enabled;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getPosition() {
        return position;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public int describeContents() {
        // 0 means none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.clickable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
        dest.writeInt(this.titleResId);
        dest.writeInt(this.sortOrder);
        dest.writeString(this.name);
        // A Class is Serializable, so the target is written as a serialized object and cast back
        // on read.
        dest.writeSerializable(this.targetClass);
    }

    /**
     * Reads in exactly the order writeToParcel writes: three flag bytes, three ints, the name,
     * then the class. Reordering one side alone shifts every later field.
     */
    protected FuncInfo(Parcel in) {
        this.enabled = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.clickable = in.readByte() != 0;
        this.position = in.readInt();
        this.titleResId = in.readInt();
        this.sortOrder = in.readInt();
        this.name = in.readString();
        this.targetClass = (Class<?>) in.readSerializable();
    }
}
