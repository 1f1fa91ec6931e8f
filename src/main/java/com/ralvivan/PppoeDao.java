/*
 * Gives ORMLite access to stored Wan.PPPoE records, keyed by Integer, on top of BaseDao.
 */
package com.ralvivan;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.sql.SQLException;

public final class PppoeDao extends BaseDao<Wan.PPPoE, Integer> {
    public PppoeDao(Context context) {
        super(context);
    }

    @Override
    public Dao<Wan.PPPoE, Integer> createDao() throws SQLException {
        // helper comes from BaseDao; a SQLException from getDao passes to the caller.
        return helper.getDao(Wan.PPPoE.class);
    }
}
