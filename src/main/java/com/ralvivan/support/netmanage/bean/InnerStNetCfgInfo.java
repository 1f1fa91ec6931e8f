/*
 * Holds one static IP setting (address, netmask, gateway and two DNS servers) as strings, with
 * setters, a field-by-field comparison and Parcelable packing. Both public constructors store ""
 * for missing values, but the setters and the Parcel constructor can store null. matchesConfig
 * treats null and "" as different. writeToParcel and the Parcel constructor share the order ip,
 * netmask, gateway, dns1, dns2.
 */
package com.ralvivan.support.netmanage.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 静态IP相关信息
 */
public class InnerStNetCfgInfo implements Parcelable {
    /**
     * IP
     */
    private String ip;

    /**
     * netmask
     */
    private String netmask;

    /**
     * gateway
     */
    private String gateway;

    /**
     * dns1
     */
    private String dns1;

    /**
     * dns2
     */
    private String dns2;

    /**
     * 构造函数
     */
    public InnerStNetCfgInfo() {
        ip = "";
        netmask = "";
        gateway = "";
        dns1 = "";
        dns2 = "";
    }

    /***
     * 获取dns1
     * 
     * @return dns1
     */
    public String getDns1() {
        return dns1;
    }

    /***
     * 获取dns2
     * 
     * @return dns2
     */
    public String getDns2() {
        return dns2;
    }

    /***
     * 获取gateway
     * 
     * @return gateway
     */
    public String getGateway() {
        return gateway;
    }

    /***
     * 获取ip
     * 
     * @return ip
     */
    public String getIP() {
        return ip;
    }

    /***
     * 获取netmask
     * 
     * @return netmask
     */
    public String getNetmask() {
        return netmask;
    }
    @Override
    public String toString() {
        // Every field is printed in quotes, with a null field shown as null.
        return "InnerStNetCfgInfo{" +
                "IP='" + ip + '\'' +
                ", Netmask='" + netmask + '\'' +
                ", Gateway='" + gateway + '\'' +
                ", DNS1='" + dns1 + '\'' +
                ", DNS2='" + dns2 + '\'' +
                '}';
    }
    // ----------------包装接口part--------------------

    /**
     * 写入Parcel
     * 
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the reads in the Parcel constructor; changing only one side shifts
        // every field.
        out.writeString(ip);
        out.writeString(netmask);
        out.writeString(gateway);
        out.writeString(dns1);
        out.writeString(dns2);
    }

    /***
     * 设置dns1
     * 
     * @param dns1
     */
    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    /***
     * 设置dns2
     * 
     * @param dns2
     */
    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    /***
     * 设置gateway
     * 
     * @param gateway
     */
    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /***
     * 设置ip
     * 
     * @param ip
     */
    public void setIP(String ip) {
        this.ip = ip;
    }

    /***
     * 设置netmask
     * 
     * @param netmask
     */
    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    /***
     * 逐项比较所有属性是否一致
     * 
     * @param standard
     * @return true or false
     */
    public boolean matchesConfig(InnerStNetCfgInfo standard) {
        // A null standard is never a match.
        if (standard == null)
            return false;
        String sip = standard.getIP();
        String snetmask = standard.getNetmask();
        String sgateway = standard.getGateway();
        String sdns1 = standard.getDns1();
        String sdns2 = standard.getDns2();
        // All five fields must pass fieldEquals; ip "" against ip null fails even when the other
        // four agree.
        if (fieldEquals(ip, sip) && fieldEquals(netmask, snetmask) && fieldEquals(gateway, sgateway)
            && fieldEquals(dns1, sdns1) && fieldEquals(dns2, sdns2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 构造函数
     */
    public InnerStNetCfgInfo(String ip, String netmask, String gateway, String dns1, String dns2) {
        // Each null argument becomes "", so instances built here from null and from "" compare
        // equal in matchesConfig.
        if (ip != null) {
            this.ip = ip;
        } else {
            this.ip = "";
        }
        if (netmask != null) {
            this.netmask = netmask;
        } else {
            this.netmask = "";
        }
        if (gateway != null) {
            this.gateway = gateway;
        } else {
            this.gateway = "";
        }
        if (dns1 != null) {
            this.dns1 = dns1;
        } else {
            this.dns1 = "";
        }
        if (dns2 != null) {
            this.dns2 = dns2;
        } else {
            this.dns2 = "";
        }
    }

    /**
     * Equal when both are null, both are "", or both are non-empty and equal. Null against ""
     * falls through all three checks, because TextUtils.isEmpty is true for each, and returns
     * false.
     */
    private boolean fieldEquals(String field1, String field2) {
        if (field1 == null && field2 == null)
            return true;
        if ("".equals(field1) && "".equals(field2)) {
            return true;
        }
        if (!TextUtils.isEmpty(field1) && !TextUtils.isEmpty(field2) && field1.equals(field2)) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds an instance from the five strings written by writeToParcel.
     */
    public static final Parcelable.Creator<InnerStNetCfgInfo> CREATOR = new Parcelable.Creator<InnerStNetCfgInfo>() {
        public InnerStNetCfgInfo createFromParcel(Parcel in) {
            return new InnerStNetCfgInfo(in);
        }

        public InnerStNetCfgInfo[] newArray(int size) {
            return new InnerStNetCfgInfo[size];
        }
    };

    /**
     * 无意义
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 从Parcel读取
     * 
     */
    protected InnerStNetCfgInfo(Parcel in) {
        // readString gives null where a null was written, so unlike the public constructors this
        // path can leave null fields.
        ip = in.readString();
        netmask = in.readString();
        gateway = in.readString();
        dns1 = in.readString();
        dns2 = in.readString();
    }
}
