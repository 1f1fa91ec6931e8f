/*
 * Carries an XPON configuration request from an app across an Android Parcel. The request holds an
 * operation type plus an optional network config object and an optional PPPoE account. A sender
 * fills it through the setters. writeToParcel flattens it, and CREATOR rebuilds it through the
 * protected Parcel constructor. That constructor reads fields back in exactly the order they were
 * written.
 */
package com.ralvivan.support.netmanage.localsocketlib.Protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;

/**
 *   描 述：此类用于提供给app传递关于xpon配置相关数据
 */
public final class OperateBean implements Parcelable {

    private OperateType type;
    private InnerStNetCfgInfo innerStNetCfgInfo;
    private InnerPPPoEAccount pppoeAccount;

    public OperateBean() {}

    public InnerPPPoEAccount getPppoeAccount() {
        return pppoeAccount;
    }

    public InnerStNetCfgInfo getInnerStNetCfgInfo() {
        return innerStNetCfgInfo;
    }

    public OperateType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "OperateBean{" +
                "type=" + type +
                ", innerStNetCfgInfo=" + innerStNetCfgInfo +
                '}';
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null type is sent as -1. Otherwise the enum ordinal is sent, so both ends must share the
        // same OperateType declaration order.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeParcelable(this.innerStNetCfgInfo, flags);
        dest.writeParcelable(this.pppoeAccount, flags);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    protected OperateBean(Parcel in) {
        int tmpType = in.readInt();
        // Must mirror writeToParcel: int type, then the config, then the account. Reading in any
        // other order misassigns fields.
        this.type = tmpType == -1 ? null : OperateType.values()[tmpType];
        this.innerStNetCfgInfo = in.readParcelable(InnerStNetCfgInfo.class.getClassLoader());
        this.pppoeAccount = in.readParcelable(InnerPPPoEAccount.class.getClassLoader());
    }


    public void setPppoeAccount(InnerPPPoEAccount pppoeAccount) {
        this.pppoeAccount = pppoeAccount;
    }

    public void setType(OperateType type) {
        this.type = type;
    }

    public void setInnerStNetCfgInfo(InnerStNetCfgInfo innerStNetCfgInfo) {
        this.innerStNetCfgInfo = innerStNetCfgInfo;
    }

    public static final Creator<OperateBean> CREATOR = new Creator<OperateBean>() {
        @Override
        public OperateBean createFromParcel(Parcel source) {
            return new OperateBean(source);
        }

        @Override
        public OperateBean[] newArray(int size) {
            return new OperateBean[size];
        }
    };
}
