/*
 * Callback that runs against a database handle of type T and returns any result.
 */
package com.almevo.asqliteplus;

public interface DBOperator<T> {
    Object produce(T db);
}
