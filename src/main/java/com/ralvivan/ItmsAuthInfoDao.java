/*
 * Data access object for ItmsAuthInfo records keyed by Integer; createDao gets the ORMLite Dao for
 * that class from the inherited helper.
 */
package com.ralvivan;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import java.sql.SQLException;

public final class ItmsAuthInfoDao extends BaseDao<ItmsAuthInfo, java.lang.Integer> {

    public ItmsAuthInfoDao(Context context) {
        super(context);
    }

    @Override
    public Dao<ItmsAuthInfo, java.lang.Integer> createDao() throws SQLException {
        return helper.getDao(ItmsAuthInfo.class);
    }
}
