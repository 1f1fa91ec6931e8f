/*
 * Mutable holder for a GPON registration state and its PON ID, built on XPonAuthCommon and not
 * mapped to a table.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * GPON认证状态实体
 */
public final class GponAuthStatus extends XPonAuthCommon {
    /**
     * 注册状态机
     */
    private RegStatus status = RegStatus.REG_INIT;

    /**
     * 对应的PonID
     */
    private String ponId;

    public String getPonId() {
        return ponId;
    }

    public RegStatus getRegStatus() {
        return status;
    }

    public void setPonId(String ponId) {
        this.ponId = ponId;
    }

    public void setRegStatus(RegStatus status) {
        this.status = status;
    }

    /**
     * Declaration order fixes each constant's ordinal(); appending keeps existing ordinals,
     * inserting shifts the later ones.
     */
    public enum RegStatus {
        REG_INIT,
        REG_STANDBY,
        REG_SN,
        REG_RANGING,
        REG_OPERATION,
        REG_POPUP,
        REG_EMERGENCY_STOP,
        REG_INVALID_STATE
    }
}
