/*
 * ORMLite entity for table tb_deviceInfo holding ONU device details. Only extendVersion, operator
 * and areaCode carry @DatabaseField, so ponType and hardwareVersion are never stored. Objects made
 * by the no-arg constructor, including the ones ORMLite loads, get GPON and V2.0 for those two
 * fields.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.BaseDbBean;
import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * ONU设备信息实体。
 */
@DatabaseTable(tableName = "tb_deviceInfo")
public final class DeviceInfo extends BaseDbBean {
    /**
     * PON工作方式。
     */
    public OnuConst.PonType ponType;

    /**
     * 基本硬件版本
     */
    public String hardwareVersion;

    /**
     * 扩展硬件版本
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String extendVersion;

    /**
     * 运营商
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String operator;

    /**
     * 地区
     */
    @Deprecated
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String areaCode;


    @Override
    public String toString() {
        return "DeviceInfo{" +
                "ponType=" + ponType +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", extendVersion='" + extendVersion + '\'' +
                ", operator='" + operator + '\'' +
                ", areaCode='" + areaCode + '\'' +
                '}';
    }

    /**
     * The three stored columns stay null here and, as non-null columns, must be set before saving.
     */
    public DeviceInfo() {
        ponType = OnuConst.PonType.GPON;
        hardwareVersion = "V2.0";

    }
}
