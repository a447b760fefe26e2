/*
 * Collects Field definitions under a table name and builds the matching CREATE TABLE statement.
 * Fields are appended in order through add or addAll, or replaced as a whole by setFields, and
 * toSql emits them in list order.
 */
package com.brabetor.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Table {
    private String tableName = null;
    /**
     * Stays null until the first add or setFields call; add creates the list lazily.
     */
    private List<Field> fields = null;

    public Table(String tableName){
        setTableName(tableName);
    }

    public String getTableName() {
        return tableName;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setTableName(String tableName) {
        if (tableName.contains(" ")) {
            throw new IllegalArgumentException("Table can not contain white spaces");
        }
        this.tableName = tableName;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public void add(Field field){
        if(field == null) throw new NullPointerException("Null Fields can not be added");
        // TextUtils.isEmpty treats both null and "" as empty.
        if(TextUtils.isEmpty(field.getFieldName())) throw new NullPointerException("Field Name can not be Null");
        if(fields == null) fields = new ArrayList<Field>();
        fields.add(field);
    }

    public void addAll(Collection<Field> collection){
        for(Field f : collection)add(f);
    }

    public String toSql(){

        String sql = "CREATE TABLE " + tableName + "(%s);";

        String fieldsString = "";
        // Commas go only between columns: with fields id and name the result is "CREATE TABLE t(id
        // TEXT,name TEXT);".
        for(Field f : fields){
            if(fieldsString.isEmpty()){
                fieldsString += f.toString();
            }else{
                fieldsString += "," + f.toString();
            }
        }
        return String.format(sql, fieldsString);
    }
}
