/*
 * DAO provider for LoidAuthInfo rows keyed by Integer; createDao gets the DAO for that class from
 * the inherited ORMLite helper.
 */
package com.ralvivan;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.sql.SQLException;

public final class LoidAuthInfoProvider extends BaseDao<LoidAuthInfo, Integer> {
    public LoidAuthInfoProvider(Context context) {
        super(context);
    }

    @Override
    public Dao<LoidAuthInfo, Integer> createDao() throws SQLException {

        return helper.getDao(LoidAuthInfo.class);
    }
}
