/*
 * ORMLite entity for table tb_loidInfo holding a LOID and its password; unlike GponAuthInfo, both
 * columns accept null.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.BaseDbBean;

/**
 * LOID认证信息实体
 */
@DatabaseTable(tableName = "tb_loidInfo")
public final class LoidAuthInfo extends BaseDbBean {
    /**
     * LOID
     */
    @DatabaseField(dataType = DataType.STRING)
    private String loid;

    /**
     * LOID密码
     */
    @DatabaseField(dataType = DataType.STRING)
    private String password;


    public String getLoid() {
        return loid;
    }

    public String getPassword() {
        return password;
    }

    public void setLoid(String loid) {
        this.loid = loid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "LoidAuthInfo{" +
                "loid='" + loid + '\'' +
                ", password='" + password + '\'' +
                '}';
    }

    /**
     * Stores the arguments as given, nulls included.
     */
    public LoidAuthInfo(String loid, String password) {
        this.loid = loid;
        this.password = password;
    }

    /**
     * No-arg constructor for ORMLite to build objects from rows.
     */
    public LoidAuthInfo() {
    }
}
