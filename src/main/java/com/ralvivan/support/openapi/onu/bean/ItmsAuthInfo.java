/*
 * ORMLite entity for table tb_itmsInfo holding TR-069 device identity: OUI, serial number, model,
 * and hardware and software versions. All five are public, non-null String columns with no
 * defaults. The implicit no-arg constructor leaves them null, so each must be filled before
 * saving.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.BaseDbBean;

/**
 * Tr069设备信息实体
 */
@DatabaseTable(tableName = "tb_itmsInfo")
public final class ItmsAuthInfo extends BaseDbBean {
    /**
     * 厂商的oui
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String manufacturerOUI;

    /**
     * 序列号
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String serialNumber;

    /**
     * 型号名称
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String modelName;


    /**
     * 硬件版本
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String hardwareVersion;

    /**
     * 软件版本
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String softwareVersion;

    /**
     * Lists all five fields in declaration order, and a null field prints as null.
     */
    @Override
    public String toString() {
        return "ItmsAuthInfo{" +
                "manufacturerOUI='" + manufacturerOUI + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", modelName='" + modelName + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                '}';
    }
}
