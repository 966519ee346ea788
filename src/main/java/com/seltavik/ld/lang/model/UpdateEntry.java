/*
 * Holds one patch record as four strings filled through setters: the table, the row's id, the
 * column and the new value, all kept as text whatever the column's type.
 */
package com.seltavik.ld.lang.model;

/**
 * One record of a database patch sent by push message: which row and column to change.
 */
public class UpdateEntry {

    /**
     * A string even where the row id is a number, as the record gives it.
     */
    private String entityId;
    private String entityTableName;
    private String columnName;
    private String value;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityTableName() {
        return entityTableName;
    }

    public void setEntityTableName(String entityTableName) {
        this.entityTableName = entityTableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
