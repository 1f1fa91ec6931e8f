/*
 * Carries the result of an operation back across an Android Parcel. It holds the operation type, a
 * success flag, a numeric message code and a text message. Fields are set through setters and
 * written by writeToParcel. CREATOR restores them in the same order through the protected Parcel
 * constructor.
 */
package com.ralvivan.support.netmanage.localsocketlib.Protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class OperateResultBean implements Parcelable {

    private OperateType type;
    private boolean ok;
    private int msgCode;
    private String message ;


    public OperateResultBean() {}

    public void setType(OperateType type) {
        this.type = type;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public OperateType getType() {
        return type;
    }

    public boolean isOk() {
        return ok;
    }

    @Override
    public String toString() {
        return "OperateResultBean{" +
                "type=" + type +
                ", ok=" + ok +
                ", msgCode=" + msgCode +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a null type; any other value is the OperateType ordinal, so enum order must
        // match on both sides.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        // Parcel has no boolean writer here, so ok travels as one byte: 1 for true, 0 for false.
        dest.writeByte(this.ok ? (byte) 1 : (byte) 0);
        dest.writeInt(this.msgCode);
        dest.writeString(this.message);
    }

    protected OperateResultBean(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : OperateType.values()[tmpType];
        // Any nonzero byte reads back as true.
        this.ok = in.readByte() != 0;
        this.msgCode = in.readInt();
        this.message = in.readString();
    }

    public static final Creator<OperateResultBean> CREATOR = new Creator<OperateResultBean>() {
        @Override
        public OperateResultBean createFromParcel(Parcel source) {
            return new OperateResultBean(source);
        }

        @Override
        public OperateResultBean[] newArray(int size) {
            return new OperateResultBean[size];
        }
    };

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }
}
