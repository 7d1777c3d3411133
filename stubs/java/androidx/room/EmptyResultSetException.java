/*
 * Stands in for androidx.room.EmptyResultSetException of androidx.room:room-rxjava2 2.2.x, which no
 * registry here serves: thrown by a generated Single query that finds no row.
 */
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
