/*
 * ORMLite entity for table tb_gponAuthInfo holding an SN and its password; sn is a non-null column
 * while password may be null.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.BaseDbBean;

/**
 * SN认证信息实体
 */
@DatabaseTable(tableName = "tb_gponAuthInfo")
public final class GponAuthInfo extends BaseDbBean {
    /**
     * 生成的SN
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String sn;

    /**
     * SN密码
     */
    @DatabaseField(dataType = DataType.STRING)
    private String password;

    public String getPassword() {
        return password;
    }

    public String getSn() {
        return sn;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        return "GponAuthInfo{" +
                "sn='" + sn + '\'' +
                ", password='" + password + '\'' +
                '}';
    }

    /**
     * Neither argument is checked; a null sn is accepted here and rejected only when the object is
     * saved.
     */
    public GponAuthInfo(String sn, String password) {
        this.sn = sn;
        this.password = password;
    }

    /**
     * No-arg constructor, which ORMLite needs to build objects from rows; both fields stay null
     * until set.
     */
    public GponAuthInfo() {
    }
}
