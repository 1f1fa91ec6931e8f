/*
 * Gives ORMLite access to Wan.NetInfo records keyed by Integer ids, on top of BaseDao.
 */
package com.ralvivan;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.sql.SQLException;

public final class NetInfoDao extends BaseDao<Wan.NetInfo, Integer> {
    public NetInfoDao(Context context) {
        super(context);
    }

    @Override
    public Dao<Wan.NetInfo, Integer> createDao() throws SQLException {
        // helper is inherited from BaseDao and builds the DAO for the NetInfo class.
        return helper.getDao(Wan.NetInfo.class);
    }
}
