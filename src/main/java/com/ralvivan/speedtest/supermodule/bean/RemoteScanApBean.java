/*
 * Holds the result of an access point scan read from JSON: a count under apNumber and the
 * per-network entries under "data". Parceling writes the count and then the typed list. The
 * constructor reads them back in that order, and DataBean.CREATOR rebuilds each entry. Nothing
 * here keeps apNumber equal to the list size; the two are set and read separately. DataBean uses
 * the same JSON keys as ConnectedApInfoBean but has no terminal fields, and it keeps
 * apConnectState as a String.
 */
package com.ralvivan.speedtest.supermodule.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoteScanApBean implements Parcelable {
    @SerializedName("apNumber")
    private int apNumber;
    /**
     * Gson leaves this null when the JSON has no "data" key, so callers of getDataList must allow
     * for null.
     */
    @SerializedName("data")
    private List<DataBean> dataList;

    /**
     * Reads the count first and then the list, matching writeToParcel. createTypedArrayList
     * returns null when a null list was written, so null survives a round trip.
     */
    protected RemoteScanApBean(Parcel in) {
        apNumber = in.readInt();
        dataList = in.createTypedArrayList(DataBean.CREATOR);
    }

    /**
     * Android finds this static field by name to rebuild the outer bean, delegating to the Parcel
     * constructor.
     */
    public static final Creator<RemoteScanApBean> CREATOR = new Creator<RemoteScanApBean>() {
        @Override
        public RemoteScanApBean createFromParcel(Parcel in) {
            return new RemoteScanApBean(in);
        }

        @Override
        public RemoteScanApBean[] newArray(int size) {
            return new RemoteScanApBean[size];
        }
    };

    public int getNumber() {
        return apNumber;
    }

    /**
     * Returns the held list itself, so changes a caller makes to it show up in this bean.
     */
    public List<DataBean> getDataList() {
        return dataList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(apNumber);
        // Writes each entry through DataBean.writeToParcel. A null list is written as a marker
        // that the constructor turns back into null.
        dest.writeTypedList(dataList);
    }

    public void setNumber(int apNumber) {
        this.apNumber = apNumber;
    }

    public void setDataList(List<DataBean> dataList) {
        this.dataList = dataList;
    }


    /**
     * Holds one scanned network with nine string fields. Parceling reads and writes those fields
     * in one fixed order, and the outer bean relies on that order for every list element.
     */
    public static class DataBean implements Parcelable {
        @SerializedName("apEssid")
        private String essid;//APssid
        @SerializedName("apRssi")
        private String rssi;//信号强度
        @SerializedName("apSecurityPolicy")
        private String securityPolicy;//加密类型
        @SerializedName("apBssid")
        private String bssid;//MAC地址
        @SerializedName("apLinkSpeed")
        private String linkSpeed;//连接速率
        @SerializedName("apFrequency")
        private String frequency;
        @SerializedName("apQuality")
        private String quality;
        @SerializedName("apChannel")
        private String channel;
        /**
         * Held as a String here, although ConnectedApInfoBean stores the same JSON key as an int.
         */
        @SerializedName("apConnectState")
        private String connectState;

        /**
         * Read order must match writeToParcel below field for field, otherwise every later value
         * lands in the wrong field.
         */
        protected DataBean(Parcel in) {
            essid = in.readString();
            rssi = in.readString();
            securityPolicy = in.readString();
            bssid = in.readString();
            linkSpeed = in.readString();
            frequency = in.readString();
            quality = in.readString();
            channel = in.readString();
            connectState = in.readString();
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        public String getBssid() {
            return bssid;
        }

        public String getChannel() {
            return channel;
        }

        public String getConnectState() {
            return connectState;
        }

        public String getEssid() {
            return essid;
        }

        public String getFrequency() {
            return frequency;
        }

        public String getLinkSpeed() {
            return linkSpeed;
        }

        public String getQuality() {
            return quality;
        }

        public String getRssi() {
            return rssi;
        }

        public String getSecurityPolicy() {
            return securityPolicy;
        }

        @Override
        public String toString() {
            // Labels each value with its JSON key rather than its field name, which makes the
            // output easy to compare with the raw response.
            return "DataBean{" +
                    "apEssid='" + essid + '\'' +
                    ", apRssi='" + rssi + '\'' +
                    ", apSecurityPolicy='" + securityPolicy + '\'' +
                    ", apBssid='" + bssid + '\'' +
                    ", apLinkSpeed='" + linkSpeed + '\'' +
                    ", apFrequency='" + frequency + '\'' +
                    ", apQuality='" + quality + '\'' +
                    ", apChannel='" + channel + '\'' +
                    ", apConnectState='" + connectState + '\'' +
                    '}';
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setConnectState(String connectState) {
            this.connectState = connectState;
        }

        public void setEssid(String essid) {
            this.essid = essid;
        }

        public void setFrequency(String frequency) {
            this.frequency = frequency;
        }

        public void setLinkSpeed(String linkSpeed) {
            this.linkSpeed = linkSpeed;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public void setRssi(String rssi) {
            this.rssi = rssi;
        }

        public void setSecurityPolicy(String securityPolicy) {
            this.securityPolicy = securityPolicy;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is the contract for the Parcel constructor above; connectState comes
            // last.
            dest.writeString(essid);
            dest.writeString(rssi);
            dest.writeString(securityPolicy);
            dest.writeString(bssid);
            dest.writeString(linkSpeed);
            dest.writeString(frequency);
            dest.writeString(quality);
            dest.writeString(channel);
            dest.writeString(connectState);
        }
    }

}
