/*
 * Holds one column definition for a CREATE TABLE statement: a name, an SQL type string that
 * defaults to TEXT, and primary key and autoincrement flags. Every constructor goes through the
 * setters, so the no-spaces name check also runs on creation. toString renders the column clause
 * that Table.toSql joins with commas.
 */
package com.brabetor.db;

public class Field {
    public static final String TYPE_TEXT = "TEXT";
    public static final String TYPE_INTEGER = "INTEGER";
    public static final String TYPE_LONG = "LONG INTEGER";

    private String fieldName = null;
    private String fieldType = TYPE_TEXT;
    private boolean isPrimaryKey = false;
    private boolean isAutoincrement = false;

    public Field(String fieldName){
        setFieldName(fieldName);
    }
    public Field(String fieldName, String fieldType){
        setFieldName(fieldName);
        setFieldType(fieldType);
    }
    public Field(String fieldName, String fieldType,
                 boolean isPrimaryKey, boolean isAutoincrement){
        setFieldName(fieldName);
        setFieldType(fieldType);
        setPrimaryKey(isPrimaryKey);
        setAutoincrement(isAutoincrement);
    }

    public String getFieldName() {
        return fieldName;
    }
    public String getFieldType() {
        return fieldType;
    }
    public boolean isPrimaryKey() {
        return isPrimaryKey;
    }
    public boolean isAutoincrement() {
        return isAutoincrement;
    }
    public void setFieldName(String fieldName) {
        // A space would split the name into separate SQL tokens; a null name throws
        // NullPointerException from contains.
        if (fieldName.contains(" ")) {
            throw new IllegalArgumentException("Field can not contain white spaces");
        }
        this.fieldName = fieldName;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setPrimaryKey(boolean isPrimaryKey) {
        this.isPrimaryKey = isPrimaryKey;
    }

    public void setAutoincrement(boolean isAutoincrement) {
        this.isAutoincrement = isAutoincrement;
    }

    @Override
    public String toString() {
        // For example Field("id", TYPE_INTEGER, true, true) yields "id INTEGER PRIMARY KEY
        // AUTOINCREMENT"; with both flags false only "id INTEGER" remains.
        String fieldString = fieldName  + " " + fieldType;
        fieldString += isPrimaryKey ? " PRIMARY KEY" : "";
        fieldString += isAutoincrement ? " AUTOINCREMENT" : "";
        return fieldString;
    }
}
