/*
 * ORMLite entity for table tb_areaCodeInfo that stores one area code and one carrier. Both columns
 * are non-null and use ENUM_STRING, which stores the constant's name, so renaming a constant
 * breaks rows already saved. A new object starts as Common and CTCC.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.BaseDbBean;

/**
 * 地区码实体
 */
@DatabaseTable(tableName = "tb_areaCodeInfo")
public final class AreaCodeInfo extends BaseDbBean {
    /**
     * 地区码
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    private AreaCode areaCode = AreaCode.Common;
    /**
     * 中国地区运营商
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    private Operator operator = Operator.CTCC;

    public AreaCode getAreaCode() {
        return areaCode;
    }

    public Operator getOperator() {
        return operator;
    }

    /**
     * A null set here fails the non-null column on save and makes toString throw
     * NullPointerException through name().
     */
    public void setAreaCode(AreaCode areaCode) {
        this.areaCode = areaCode;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public String toString() {
        // Uses name(), so Common prints as Common, not its code 9999.
        return "AreaCodeInfo{" +
                "areaCode=" + areaCode.name() +
                ", operator=" + operator.name() +
                '}';
    }

    /**
     * 国家地区码枚举
     */
    public enum AreaCode {
        None("0000"),
        Common("9999"),
        YunNan("5300"),
        HeBei("1300"),
        JiLin("2200"),
        SiChuan("5100"),
        HuNan("4300");
        /**
         * The constructor replaces this initial value for every constant.
         */
        private String areaCode = "0000";

        AreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        /**
         * Returns the code rather than the name, e.g. YunNan gives 5300, while name() still gives
         * YunNan.
         */
        @Override
        public String toString() {
            return areaCode;
        }
    }

    /**
     * 国家运营商枚举
     */
    public enum Operator {
        CTCC,
        CUCC,
        CMCC
    }
}
