/*
 * Each instance opens its own OnuConfigDatabaseHelper. It creates its Dao on the first query and
 * reuses it for every later call.
 */
package com.ralvivan;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Access to one table of the local ONU config database (OnuConfigDatabaseHelper); subclasses
 * name the table's Dao.
 */
public abstract class BaseDao<T, ID> {
    protected final OnuConfigDatabaseHelper helper;
    private Dao<T, ID> dao;

    public BaseDao(Context context) {
        helper = new OnuConfigDatabaseHelper(context);
    }

    public abstract Dao<T, ID> createDao() throws SQLException;

    /**
     * Synchronized so that concurrent first uses create the Dao only once.
     */
    private synchronized Dao<T, ID> dao() throws SQLException {
        if (dao == null) {
            dao = createDao();
        }
        return dao;
    }

    public List<T> queryAll() throws SQLException {
        return dao().queryForAll();
    }

    public List<T> queryForEq(String column, Object value) throws SQLException {
        return dao().queryForEq(column, value);
    }

    /**
     * The first row whose columns hold the given values (a null value matches an empty column).
     */
    public T queryFirst(String[] columns, String[] values) throws SQLException {
        Where<T, ID> where = dao().queryBuilder().where();
        // Conditions pair columns and values by index and are joined with AND, so values must be
        // at least as long as columns.
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                where.and();
            }
            // A null value becomes an IS NULL test. Other values are bound through SelectArg as
            // query parameters rather than written into the SQL.
            if (values[i] == null) {
                where.isNull(columns[i]);
            } else {
                where.eq(columns[i], new SelectArg(values[i]));
            }
        }
        return where.queryForFirst();
    }

    public void save(T row) throws SQLException {
        // Inserts or updates by id, so saving a fetched row rewrites it.
        dao().createOrUpdate(row);
    }

    public void delete(T row) throws SQLException {
        dao().delete(row);
    }

    public void deleteAll(List<T> rows) throws SQLException {
        // An empty list skips the database call.
        if (!rows.isEmpty()) {
            dao().delete(rows);
        }
    }
}
