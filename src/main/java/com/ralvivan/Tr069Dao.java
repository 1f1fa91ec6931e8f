/*
 * ORMLite data access for Tr069Config rows keyed by Integer, with createDao fetching the DAO from
 * the helper inherited from BaseDao.
 */
package com.ralvivan;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;

import java.sql.SQLException;

public final class Tr069Dao extends BaseDao<Tr069Config, Integer> {
    public Tr069Dao(Context context) {
        super(context);
    }

    @Override
    public Dao<Tr069Config, Integer> createDao() throws SQLException {
        return helper.getDao(Tr069Config.class);
    }
}
