/*
 * Stands in for androidx.room.RxRoom of androidx.room:room-rxjava2 2.2.x, which no registry here
 * serves: only createSingle(Callable), the one member the DAO _Impl classes call.
 */
package androidx.room;

import java.util.concurrent.Callable;

import io.reactivex.Single;

public class RxRoom {
    /**
     * Runs the callable on subscription and emits its result; an exception, such as the
     * EmptyResultSetException a generated query throws for no row, goes to onError.
     */
    public static <T> Single<T> createSingle(final Callable<T> callable) {
        return Single.fromCallable(callable);
    }
}
