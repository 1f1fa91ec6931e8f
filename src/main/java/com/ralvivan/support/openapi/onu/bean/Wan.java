/*
 * Models one WAN connection and moves it two ways: ORMLite stores it in tb_wan, with the PPPoE
 * credentials and the IP settings in their own tables as foreign rows, and Android passes it
 * between components as a Parcelable. Only fields annotated with @DatabaseField are persisted;
 * index, name and wanState travel in the parcel but are not stored. writeToParcel and the Parcel
 * constructor must keep the same field order, and enums cross the parcel as ordinals, with -1
 * meaning null. copy moves configuration from another Wan into this one, and equals treats two
 * Wans with the same service model as equal.
 */
package com.ralvivan.support.openapi.onu.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.BaseDbBean;

@DatabaseTable(tableName = "tb_wan")
public class Wan extends BaseDbBean implements Parcelable {
    /**
     * These column names are shared by the annotations below and by any query that refers to these
     * columns by name.
     */
    public static final String INTERFACE_NAME = "INTERFACE_NAME";
    public static final String NET_INFO = "NET_INFO";
    public static final String PPPOE_INFO = "PPPOE_INFO";
    public String index;
    public String name;
    @DatabaseField(canBeNull = false, columnName = Wan.INTERFACE_NAME)
    public String interfaceName;
    public WanState wanState;
    /**
     * ENUM_STRING stores the constant's name rather than its ordinal, so renaming a NetModel,
     * ServiceModel or VlanModel constant breaks reading rows saved under the old name, while
     * reordering the constants does not.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    public NetModel netModel;
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    public ServiceModel serviceModel;
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    public VlanModel vlanModel;
    /**
     * Starts at -1 and is written to the non-null column as it is until a caller sets a real
     * value.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    public int vlanID = -1;
    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    public int multicastVlanID = 1;
    /**
     * As a foreign field, only the PPPoE row's id goes into the PPPOE_INFO column;
     * foreignAutoRefresh reloads the full PPPoE when a Wan is read, so the PPPoE row has to exist
     * in tb_pppoe before this Wan is saved.
     */
    @DatabaseField(canBeNull = true, columnName = Wan.PPPOE_INFO, foreign = true, foreignAutoRefresh = true)
    public PPPoE pppoe = new PPPoE();
    @DatabaseField(canBeNull = true, columnName = Wan.NET_INFO, foreign = true, foreignAutoRefresh = true)
    public NetInfo netInfo = new NetInfo();
    public boolean bind = false;

    public Wan() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; id and factoryConfig are the
     * inherited BaseDbBean fields written first.
     */
    protected Wan(Parcel in) {
        this.id = in.readInt();
        this.factoryConfig = in.readByte() != 0;
        this.index = in.readString();
        this.name = in.readString();
        this.interfaceName = in.readString();
        int tmpWanState = in.readInt();
        // -1 marks a null enum; any other number is used as an index into values(), so the writer
        // and reader must use the same enum declaration.
        this.wanState = tmpWanState == -1 ? null : WanState.values()[tmpWanState];
        int tmpNetModel = in.readInt();
        this.netModel = tmpNetModel == -1 ? null : NetModel.values()[tmpNetModel];
        int tmpServiceModel = in.readInt();
        this.serviceModel = tmpServiceModel == -1 ? null : ServiceModel.values()[tmpServiceModel];
        int tmpVlanModel = in.readInt();
        this.vlanModel = tmpVlanModel == -1 ? null : VlanModel.values()[tmpVlanModel];
        this.vlanID = in.readInt();
        this.multicastVlanID = in.readInt();
        // Passing the nested class's loader lets Parcel rebuild the PPPoE through its CREATOR; a
        // null written by writeParcelable comes back as null.
        this.pppoe = in.readParcelable(PPPoE.class.getClassLoader());
        this.netInfo = in.readParcelable(NetInfo.class.getClassLoader());
    }

    public static final Creator<Wan> CREATOR = new Creator<Wan>() {
        @Override
        public Wan createFromParcel(Parcel in) {
            return new Wan(in);
        }

        @Override
        public Wan[] newArray(int size) {
            return new Wan[size];
        }
    };

    /**
     * Copies service model, net model, the factory flag and both VLAN ids from the source, then
     * the nested PPPoE and NetInfo; index, name, interfaceName and wanState keep their current
     * values. A null source throws IllegalStateException before anything changes.
     */
    public void copy(Wan wan) {
        if (null == wan) {
            throw new IllegalStateException();
        }

        setServiceModel(wan.getServiceModel());
        setNetModel(wan.getNetModel());
        setFactoryConfig(wan.isFactoryConfig());
        setMulticastVlanID(wan.getMulticastVlanID());
        setVlanID(wan.getVlanID());
        // When this Wan already has a PPPoE, the values are copied into it so it keeps its own
        // database id; PPPoE.copy throws if the source has no PPPoE. When this one is null, the
        // source's object is shared, so a later edit through either Wan shows in both.
        if (null != this.pppoe) {
            this.pppoe.copy(wan.pppoe);
        } else {
            this.pppoe = wan.pppoe;
        }

        // Same pattern as for PPPoE, except that NetInfo.copy blanks every field to "" instead of
        // throwing when the source has no NetInfo.
        if (null != this.netInfo) {
            this.netInfo.copy(wan.netInfo);
        } else {
            this.netInfo = wan.netInfo;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * WAN错误码
     */
    public enum ErrorNO {
        SUCCESS,
        FAIL,
        /**
         * WAN 不存在
         */
        FAIL_WAN_NO_EXIST,
        FAIL_SERVICE_MODE_ALREADY_EXISTED,
        //超过上限时返回该错误
        FAIL_MORE_THAN_THE_MAXIMUM_LIMIT,
        ;
    }

    /**
     * WAN的链接模式
     */
    public enum NetModel {
        STATIC,
        DHCP,
        PPPOE,
        /**
         * 二层桥
         */
        BRIDGE,
    }

    /**
     * Vlan 模式
     */
    public enum VlanModel {
        TAG,
        UNTAG,
        TRANSPARENT,
    }

    /**
     * WAN 状态
     */
    public enum WanState {
        Disconneting,
        DisConnected,
        Connecting,
        Connected,
        Nonexistent,
    }

    /**
     * WAN 的服务模式
     */
    public enum ServiceModel {
        INTERNET,
        VOIP,
        TR069,
        OTHER,
        IPTV,
    }

    public String getIndex() {
        return index;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public int getMulticastVlanID() {
        return multicastVlanID;
    }

    public String getName() {
        return name;
    }

    public NetInfo getNetInfo() {
        return netInfo;
    }

    public NetModel getNetModel() {
        return netModel;
    }

    public PPPoE getPppoe() {
        return pppoe;
    }

    public ServiceModel getServiceModel() {
        return serviceModel;
    }

    public int getVlanID() {
        return vlanID;
    }

    public VlanModel getVlanModel() {
        return vlanModel;
    }

    public WanState getWanState() {
        return wanState;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void setMulticastVlanID(int multicastVlanID) {
        this.multicastVlanID = multicastVlanID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetInfo(NetInfo netInfo) {
        this.netInfo = netInfo;
    }

    public void setNetModel(NetModel netModel) {
        this.netModel = netModel;
    }

    public void setPppoe(PPPoE pppoe) {
        this.pppoe = pppoe;
    }

    public void setServiceModel(ServiceModel serviceModel) {
        this.serviceModel = serviceModel;
    }

    public void setVlanID(int vlanID) {
        this.vlanID = vlanID;
    }

    public void setVlanModel(VlanModel vlanModel) {
        this.vlanModel = vlanModel;
    }

    public void setWanState(WanState wanState) {
        this.wanState = wanState;
    }

    @Override
    public String toString() {
        return "Wan{" +
                "id='" + this.id + '\'' +
                "isFactoryConfig='IS_FACTORY'" +
                "index='" + index + '\'' +
                ", name='" + name + '\'' +
                ", interfaceName='" + interfaceName + '\'' +
                ", wanState=" + wanState +
                ", netModel=" + netModel +
                ", serviceModel=" + serviceModel +
                ", vlanModel=" + vlanModel +
                ", vlanID=" + vlanID +
                ", multicastVlanID=" + multicastVlanID +
                ", pppoe=" + pppoe +
                ", netInfo=" + netInfo +
                '}';
    }

    /**
     * PPPoE credentials kept in tb_pppoe; a Wan points to a row here through its PPPOE_INFO
     * column.
     */
    @DatabaseTable(tableName = "tb_pppoe")
    public static class PPPoE extends BaseDbBean implements Parcelable {
        public static final String USER = "user";
        public static final String PASSWORD = "password";
        @DatabaseField(canBeNull = false, columnName = PPPoE.USER, dataType = DataType.STRING)
        public String user;
        @DatabaseField(canBeNull = false, columnName = PPPoE.PASSWORD, dataType = DataType.STRING)
        public String password;

        public PPPoE() {
        }

        /**
         * Replaces both user and password with the source's values, null included; a null source
         * throws IllegalStateException.
         */
        public void copy(Wan.PPPoE pppoe) {
            if (null == pppoe) {
                throw new IllegalStateException();
            }
            setUser(pppoe.getUser());
            setPassword(pppoe.getPassword());
        }

        /**
         * Equal only when the other PPPoE has a non-empty user and password and both match this
         * one exactly. For example {"a","b"} equals {"a","b"}, but any PPPoE whose user or
         * password is empty compares unequal to every PPPoE. Objects of other types fall back to
         * the inherited equals.
         */
        @Override
        public boolean equals(Object o) {
            String tUser;
            String tPassword;
            if (o instanceof PPPoE) {
                PPPoE pppoe = ((PPPoE) o);
                tUser = pppoe.getUser();
                tPassword = pppoe.getPassword();
                return !TextUtils.isEmpty(tUser) &&
                        !TextUtils.isEmpty(tPassword) &&
                        tUser.equals(user) &&
                        tPassword.equals(password);
            }
            return super.equals(o);
        }

        public String getPassword() {
            return password;
        }

        public String getUser() {
            return user;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setUser(String user) {
            this.user = user;
        }

        @Override
        public String toString() {
            return "PPPoE{" +
                    "user='" + user + '\'' +
                    ", password='" + password + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes user and then password, the same order the Parcel constructor below reads them.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.user);
            dest.writeString(this.password);
        }

        protected PPPoE(Parcel in) {
            this.user = in.readString();
            this.password = in.readString();
        }

        public static final Creator<PPPoE> CREATOR = new Creator<PPPoE>() {
            @Override
            public PPPoE createFromParcel(Parcel source) {
                return new PPPoE(source);
            }

            @Override
            public PPPoE[] newArray(int size) {
                return new PPPoE[size];
            }
        };
    }

    /**
     * IP settings kept in tb_netInfo; a Wan points to a row here through its NET_INFO column.
     */
    @DatabaseTable(tableName = "tb_netInfo")
    public static class NetInfo extends BaseDbBean implements Parcelable {
        public static final String IP = "IP";
        public static final String MASK = "MASK";
        public static final String GATEWAY = "GATEWAY";
        public static final String DNS1 = "DNS1";
        public static final String DNS2 = "DNS2";
        @DatabaseField(canBeNull = false, columnName = NetInfo.IP, dataType = DataType.STRING)
        public String ip;
        @DatabaseField(canBeNull = false, columnName = NetInfo.MASK, dataType = DataType.STRING)
        public String mask;
        @DatabaseField(canBeNull = false, columnName = NetInfo.GATEWAY, dataType = DataType.STRING)
        public String gateway;
        @DatabaseField(canBeNull = false, columnName = NetInfo.DNS1, dataType = DataType.STRING)
        public String dns1;
        /**
         * dns2 is the only column here that accepts null.
         */
        @DatabaseField(columnName = NetInfo.DNS2, dataType = DataType.STRING)
        public String dns2;

        public NetInfo() {
        }

        /**
         * A null source clears all five fields to "". Otherwise ip, mask, gateway and dns1 turn
         * null or empty into "", which keeps their non-null columns satisfied, while dns2 is
         * copied as it is because its column allows null.
         */
        public void copy(Wan.NetInfo netInfo) {
            if (null == netInfo) {
                this.ip = "";
                this.mask = "";
                this.gateway = "";
                this.dns1 = "";
                this.dns2 = "";
                return;
            }
            this.ip = TextUtils.isEmpty(netInfo.ip) ? "" : netInfo.ip;
            this.mask = TextUtils.isEmpty(netInfo.mask) ? "" : netInfo.mask;
            this.gateway = TextUtils.isEmpty(netInfo.gateway) ? "" : netInfo.gateway;
            this.dns1 = TextUtils.isEmpty(netInfo.dns1) ? "" : netInfo.dns1;
            this.dns2 = netInfo.dns2;
        }

        /**
         * Compares ip, mask, gateway and dns1 only, so two NetInfos that differ only in dns2 are
         * equal. All four values on the other side must be non-empty, so a NetInfo with a blank
         * address never matches.
         */
        @Override
        public boolean equals(Object o) {
            String tIp;
            String tMask;
            String tGateway;
            String tDns1;
            if (o instanceof NetInfo) {
                NetInfo netInfo = ((NetInfo) o);
                tIp = netInfo.getIp();
                tMask = netInfo.getMask();
                tGateway = netInfo.getGateway();
                tDns1 = netInfo.getDns1();
                netInfo.getDns2();
                return !TextUtils.isEmpty(tIp) &&
                        !TextUtils.isEmpty(tMask) &&
                        !TextUtils.isEmpty(tGateway) &&
                        !TextUtils.isEmpty(tDns1) &&
                        tIp.equals(ip) &&
                        tMask.equals(mask) &&
                        tGateway.equals(gateway) &&
                        tDns1.equals(dns1);
            }
            return super.equals(o);
        }

        public String getDns1() {
            return dns1;
        }

        public String getDns2() {
            return dns2;
        }

        public String getGateway() {
            return gateway;
        }

        public String getIp() {
            return ip;
        }

        public String getMask() {
            return mask;
        }

        public void setDns1(String dns1) {
            this.dns1 = dns1;
        }

        public void setDns2(String dns2) {
            this.dns2 = dns2;
        }

        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setMask(String mask) {
            this.mask = mask;
        }

        @Override
        public String toString() {
            return "NetInfo{" +
                    "ip='" + ip + '\'' +
                    ", mask='" + mask + '\'' +
                    ", gateway='" + gateway + '\'' +
                    ", dns1='" + dns1 + '\'' +
                    ", dns2='" + dns2 + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order ip, mask, gateway, dns1, dns2 must match the Parcel constructor below.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ip);
            dest.writeString(this.mask);
            dest.writeString(this.gateway);
            dest.writeString(this.dns1);
            dest.writeString(this.dns2);
        }

        protected NetInfo(Parcel in) {
            this.ip = in.readString();
            this.mask = in.readString();
            this.gateway = in.readString();
            this.dns1 = in.readString();
            this.dns2 = in.readString();
        }

        public static final Creator<NetInfo> CREATOR = new Creator<NetInfo>() {
            @Override
            public NetInfo createFromParcel(Parcel source) {
                return new NetInfo(source);
            }

            @Override
            public NetInfo[] newArray(int size) {
                return new NetInfo[size];
            }
        };
    }

    /**
     * Two Wans are equal when their service models match, whatever their other fields hold. For
     * example, two INTERNET WANs with different VLAN ids are equal, and so are two with a null
     * service model. List lookups such as contains and indexOf therefore find a WAN by its service
     * model.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Wan) {
            Wan compareWan = (Wan) o;
            return serviceModel == compareWan.serviceModel;
        }
        return super.equals(o);
    }

    /**
     * Must mirror the Parcel constructor field by field. Each enum is written as its ordinal, or
     * -1 when null, and nested objects go through their own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeByte(this.factoryConfig ? (byte) 1 : (byte) 0);
        dest.writeString(this.index);
        dest.writeString(this.name);
        dest.writeString(this.interfaceName);
        // An ordinal follows declaration order, so Connected is written as 3; inserting a constant
        // earlier in WanState shifts every later number.
        dest.writeInt(this.wanState == null ? -1 : this.wanState.ordinal());
        dest.writeInt(this.netModel == null ? -1 : this.netModel.ordinal());
        dest.writeInt(this.serviceModel == null ? -1 : this.serviceModel.ordinal());
        dest.writeInt(this.vlanModel == null ? -1 : this.vlanModel.ordinal());
        dest.writeInt(this.vlanID);
        dest.writeInt(this.multicastVlanID);
        dest.writeParcelable(this.pppoe, flags);
        dest.writeParcelable(this.netInfo, flags);
    }

}
