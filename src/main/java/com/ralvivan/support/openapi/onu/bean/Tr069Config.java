/*
 * ORMLite entity for table tb_itmsConfig holding the ITMS server URL plus two user and password
 * pairs, one for ACS and one for requests. All five are non-null String columns, so every field
 * must be set before the object is saved. The full constructor fills them in declaration order,
 * and the no-arg one leaves them null for ORMLite to fill.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.BaseDbBean;

/**
 * TR069认证信息实体
 */
@DatabaseTable(tableName = "tb_itmsConfig")
public final class Tr069Config extends BaseDbBean {
    /**
     * ITMS服务器URL
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String url;

    /**
     * ACS用户名
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String acsUser;

    /**
     * ACS密码
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String acsPassword;

    /**
     * 请求用户名
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String requestUser;

    /**
     * 请求密码
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String requestPassword;

    public String getAcsPassword() {
        return acsPassword;
    }

    public String getAcsUser() {
        return acsUser;
    }

    public String getRequestPassword() {
        return requestPassword;
    }

    public String getRequestUser() {
        return requestUser;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Setters accept null; the non-null columns reject it only when the object is saved.
     */
    public void setAcsPassword(String acsPassword) {
        this.acsPassword = acsPassword;
    }

    public void setAcsUser(String acsUser) {
        this.acsUser = acsUser;
    }

    public void setRequestPassword(String requestPassword) {
        this.requestPassword = requestPassword;
    }

    public void setRequestUser(String requestUser) {
        this.requestUser = requestUser;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Arguments follow field order: url, acsUser, acsPassword, requestUser, requestPassword. With
     * five Strings in a row, swapped arguments still compile, so match positions with care.
     */
    public Tr069Config(String url, String acsUser, String acsPassword, String requestUser, String requestPassword) {
        this.url = url;
        this.acsUser = acsUser;
        this.acsPassword = acsPassword;
        this.requestUser = requestUser;
        this.requestPassword = requestPassword;
    }

    /**
     * ORMLite builds loaded rows through this constructor, then sets each column from the stored
     * values.
     */
    public Tr069Config() {
    }
}
