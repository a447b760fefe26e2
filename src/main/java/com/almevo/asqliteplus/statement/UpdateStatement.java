/*
 * Builds an UPDATE statement in which each set call appends a column=value pair, with the value
 * written by Statement.literal.
 */
package com.almevo.asqliteplus.statement;

/**
 * UPDATE table SET a=1,b='x' followed by an optional WHERE.
 */
public class UpdateStatement extends Statement {

    private int columns = 0;

    private UpdateStatement(String table) {
        sql.append("UPDATE ").append(table).append(" SET ");
    }

    public static UpdateStatement produce(String table) {
        return new UpdateStatement(table);
    }

    public UpdateStatement set(String column, Object value) {
        // The post-increment puts a comma before every pair after the first.
        if (columns++ > 0) sql.append(',');
        sql.append(column).append('=').append(literal(value));
        return this;
    }
}
