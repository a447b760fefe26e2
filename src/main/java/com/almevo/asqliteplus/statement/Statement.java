package com.almevo.asqliteplus.statement;

/**
 * SQL built as text; toString gives the finished statement. Values are written in as literals:
 * numbers as they are, strings quoted with ' and any ' inside doubled.
 */
public abstract class Statement {

    protected final StringBuilder sql = new StringBuilder();

    /**
     * Only " WHERE column" is written here; eq must follow to supply "=value".
     */
    public Statement where(String column) {
        sql.append(" WHERE ").append(column);
        return this;
    }

    public Statement eq(Object value) {
        sql.append('=').append(literal(value));
        return this;
    }

    /**
     * null becomes the SQL keyword NULL rather than a quoted string; a Number is written with its
     * toString.
     */
    protected static String literal(Object value) {
        if (value == null) return "NULL";
        if (value instanceof Number) return value.toString();
        // Doubling each quote keeps the literal closed, so O'Brien becomes 'O''Brien'.
        return "'" + value.toString().replace("'", "''") + "'";
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
