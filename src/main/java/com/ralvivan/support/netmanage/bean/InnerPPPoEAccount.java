/*
 * Holds an immutable user name and password pair that can be sent as a Parcelable. writeToParcel
 * writes user then password, and the Parcel constructor reads them back in that same order, so
 * both must change together.
 */
package com.ralvivan.support.netmanage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public final class InnerPPPoEAccount implements Parcelable {

    private final String user;
    private final String password;

    public InnerPPPoEAccount(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }


    public String getUser() {
        return this.user;
    }


    // ----------------包装接口part--------------------
    /** PPPoE帐号信息 */
    public static final Parcelable.Creator<InnerPPPoEAccount> CREATOR = new Parcelable.Creator<InnerPPPoEAccount>() {
        // Rebuilds an account from the two strings written by writeToParcel.
        public InnerPPPoEAccount createFromParcel(Parcel in) {
            return new InnerPPPoEAccount(in);
        }

        public InnerPPPoEAccount[] newArray(int size) {
            return new InnerPPPoEAccount[size];
        }
    };

    /** 无意义 */
    @Override
    public int describeContents() {
        // Only strings are written, so no content flags are reported.
        return 0;
    }

    /** 包装 */
    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeString(user);
        outParcel.writeString(password);
    }

    /** 解包 */
    protected InnerPPPoEAccount(Parcel inParcel) {
        user = inParcel.readString();
        password = inParcel.readString();
    }
}
