/*
 * Holds the parameters for a speed test together with work-order fields, as a Parcelable and with
 * Gson field names. The @SerializedName annotations set the JSON keys for password, workType,
 * userId, worksheetNum and urlIndex, while the other fields use their own names. writeToParcel and
 * the Parcel constructor handle all thirteen fields in one fixed order, so the two must change
 * together.
 */
package com.ralvivan.speedtest.supermodule.speedtest.popsetwindow.shanghai;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HuaxiaSpeedTestParamBean implements Parcelable {
    /**
     * Required by the Parcelable contract: createFromParcel delegates to the protected Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<HuaxiaSpeedTestParamBean> CREATOR = new Creator<HuaxiaSpeedTestParamBean>() {
        @Override
        public HuaxiaSpeedTestParamBean createFromParcel(Parcel source) {
            return new HuaxiaSpeedTestParamBean(source);
        }

        @Override
        public HuaxiaSpeedTestParamBean[] newArray(int size) {
            return new HuaxiaSpeedTestParamBean[size];
        }
    };
    public int testMode = 0;
    /**
     * Defaults to 3 threads when not assigned.
     */
    public int threadCount = 3;//      线程数量
    public String host = "";
    public String path = "";
    public String username = "";
    public int flag = 0;
    /**
     * Filled from and written to the JSON key pwd, so a key named password would not reach this
     * field.
     */
    @SerializedName("pwd")
    public String password = "";
    /**
     * The work-order fields SpeedTestSetDialog sends (keys as it puts them).
     */
    public int method = 3;
    /**
     * These map to the keys worktype, userid, worksheetnum and urlindex; name keeps its field name
     * as its key.
     */
    @SerializedName("worktype")
    public int workType = 0;
    public String name = "";
    @SerializedName("userid")
    public String userId = "";
    @SerializedName("worksheetnum")
    public String worksheetNum = "";
    @SerializedName("urlindex")
    public int urlIndex = 0;

    /**
     * Reads the fields in the order testMode, threadCount, host, path, username, flag, password,
     * method, workType, name, userId, worksheetNum, urlIndex.
     * This must mirror writeToParcel, or the values end up in the wrong fields.
     */
    protected HuaxiaSpeedTestParamBean(Parcel in) {
        testMode = in.readInt();
        threadCount = in.readInt();
        host = in.readString();
        path = in.readString();
        username = in.readString();
        flag = in.readInt();
        password = in.readString();
        method = in.readInt();
        workType = in.readInt();
        name = in.readString();
        userId = in.readString();
        worksheetNum = in.readString();
        urlIndex = in.readInt();
    }

    /**
     * Getters and setters exist only for the first seven fields; the work-order fields are read
     * and written directly as public fields.
     */
    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTestMode() {
        return testMode;
    }

    /**
     * The parameter named type is stored in testMode.
     */
    public void setTestMode(int type) {
        this.testMode = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public int describeContents() {
        // Zero marks that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.testMode);
        dest.writeInt(this.threadCount);
        dest.writeString(this.host);
        dest.writeString(this.path);
        dest.writeString(this.username);
        dest.writeInt(this.flag);
        dest.writeString(this.password);
        dest.writeInt(this.method);
        dest.writeInt(this.workType);
        dest.writeString(this.name);
        dest.writeString(this.userId);
        dest.writeString(this.worksheetNum);
        dest.writeInt(this.urlIndex);
    }
}
