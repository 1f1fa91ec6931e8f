/*
 * Supplies the ORMLite DAO for DeviceInfo records keyed by Integer: the constructor passes the
 * Context to BaseDao, and createDao fetches the DAO from the inherited helper.
 */
package com.ralvivan;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.sql.SQLException;

public final class DeviceInfoDaoManager extends BaseDao<DeviceInfo, java.lang.Integer> {

    public DeviceInfoDaoManager(Context mContext) {
        super(mContext);
    }

    @Override
    public Dao<DeviceInfo, java.lang.Integer> createDao() throws SQLException {
        return helper.getDao(DeviceInfo.class);
    }
}
