/*
 * Subclass rows inherit a generated int key and a boolean IS_FACTORY column. The column name is
 * public, so DAO queries such as queryForEq can use it.
 */
package com.ralvivan;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base of the ONU config rows kept in the local ORMLite tables: a generated id and the factory flag
 * (column IS_FACTORY) that keeps the factory config apart from the user's.
 */
public abstract class BaseDbBean {
    public static final String IS_FACTORY = "IS_FACTORY";

    /**
     * ORMLite assigns it on insert; a new row's id is 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    protected int id;

    @DatabaseField(columnName = IS_FACTORY)
    protected boolean factoryConfig;

    public boolean isFactoryConfig() {
        return factoryConfig;
    }

    public void setFactoryConfig(boolean factoryConfig) {
        this.factoryConfig = factoryConfig;
    }
}
