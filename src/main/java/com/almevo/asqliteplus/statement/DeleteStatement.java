package com.almevo.asqliteplus.statement;

/**
 * DELETE FROM table followed by an optional WHERE.
 */
public class DeleteStatement extends Statement {

    private DeleteStatement(String table) {
        sql.append("DELETE FROM ").append(table);
    }

    /**
     * The table name is written in as given; only values passed to eq are quoted.
     */
    public static DeleteStatement produce(String table) {
        return new DeleteStatement(table);
    }
}
