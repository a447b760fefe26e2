/*
 * Builds a SELECT statement: produce writes the comma-joined column list, from appends the table,
 * and the inherited where and eq calls can follow.
 */
package com.almevo.asqliteplus.statement;

import android.text.TextUtils;

/**
 * SELECT the given columns FROM a table.
 */
public class QueryStatement extends Statement {

    private QueryStatement(String... columns) {
        sql.append("SELECT ").append(TextUtils.join(",", columns));
    }

    public static QueryStatement produce(String... columns) {
        return new QueryStatement(columns);
    }

    public QueryStatement from(String table) {
        sql.append(" FROM ").append(table);
        return this;
    }
}
