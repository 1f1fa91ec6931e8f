/*
 * ORMLite data access for stored Wan rows keyed by Integer, with the DAO obtained from the helper
 * inherited from BaseDao.
 */
package com.ralvivan;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.sql.SQLException;

public final class WanDao extends BaseDao<Wan, Integer> {
    public WanDao(Context context) {
        super(context);
    }

    @Override
    public Dao<Wan, Integer> createDao() throws SQLException {
        return helper.getDao(Wan.class);
    }
}
