/*
 * Maps rows of the bk_book table to Book objects and back for the Room database passed to the
 * constructor. Writes go through two statement adapters built once in the constructor and a shared
 * prepared statement for restore; each write runs inside its own transaction. Reads either run at
 * once on the calling thread, or are wrapped in an RxJava Single whose query runs only on
 * subscription. Every read builds Book with the same thirteen columns in the same order used by
 * the insert and update binders. Many reads leave out rows whose operator_type is 2, and restore
 * turns such rows back to 1.
 */
package com.belnerel.bk.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belnerel.bk.db.table.Book;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements each BookDao operation against one RoomDatabase. The only state is the database and
 * three reusable statement holders, all set in the constructor and never reassigned.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BookDao_Impl extends BookDao {
    // Database that every query and transaction here runs against. It is shared by the adapters
    // and by every read.
    private final RoomDatabase __db;

    // Builds and binds the INSERT for one Book. insert(Book) and insert(List) both use it.
    private final EntityInsertionAdapter<Book> __insertionAdapterOfBook;

    // Builds and binds the UPDATE keyed on book_id. update(Book) and update(List) both use it.
    private final EntityDeletionOrUpdateAdapter<Book> __updateAdapterOfBook;

    // One compiled UPDATE for restore. It is acquired and released around each call so the
    // compiled statement can be reused.
    private final SharedSQLiteStatement __preparedStmtOfRestore;

    // Wires the three statement holders to the given database. No SQL runs here; the queries are
    // compiled when the holders first need them.
    public BookDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The column list in createQuery fixes the placeholder positions 1 to 13 that bind must
        // fill in the same order. Reordering either side alone would store values in the wrong
        // columns.
        this.__insertionAdapterOfBook = new EntityInsertionAdapter<Book>(__db) {
            @Override
            public String createQuery() {
                // With OR ABORT, a constraint conflict such as a duplicate book_id fails the
                // statement with an exception. It does not replace the existing row.
                return "INSERT OR ABORT INTO `bk_book` (`book_id`,`name`,`memo`,`cover`,`order_num`,`book_type_id`,`book_set_id`,`user_id`,`group_id`,`add_time`,`update_time`,`version`,`operator_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Book value) {
                // Each nullable text field is bound as SQL NULL when absent. An absent book_id
                // therefore reaches the table as NULL, not as an empty string.
                if (value.getBookId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getBookId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getMemo() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMemo());
                }
                if (value.getCover() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCover());
                }
                // orderNum, version and operatorType are bound with bindLong and no null check, so
                // they always get a numeric value.
                stmt.bindLong(5, value.getOrderNum());
                if (value.getBookTypeId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getBookTypeId());
                }
                if (value.getBookSetId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getBookSetId());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getUserId());
                }
                if (value.getGroupId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getGroupId());
                }
                if (value.getAddTime() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getAddTime());
                }
                if (value.getUpdateTime() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getUpdateTime());
                }
                // Positions 12 and 13 match the last two columns, version and operator_type, in
                // the INSERT column list.
                stmt.bindLong(12, value.getVersion());
                stmt.bindLong(13, value.getOperatorType());
            }
        };
        // The update binder fills the same 13 SET positions as the insert binder, plus a
        // fourteenth for the WHERE key.
        this.__updateAdapterOfBook = new EntityDeletionOrUpdateAdapter<Book>(__db) {
            @Override
            public String createQuery() {
                // All columns, including book_id itself, are overwritten from the Book. The row is
                // found by the same book_id, so the key stays unchanged. A Book whose id matches
                // no row changes nothing and raises no error.
                return "UPDATE OR ABORT `bk_book` SET `book_id` = ?,`name` = ?,`memo` = ?,`cover` = ?,`order_num` = ?,`book_type_id` = ?,`book_set_id` = ?,`user_id` = ?,`group_id` = ?,`add_time` = ?,`update_time` = ?,`version` = ?,`operator_type` = ? WHERE `book_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Book value) {
                // Positions 1 to 13 are bound in the same order and with the same null handling as
                // in the insert binder above.
                if (value.getBookId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getBookId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getMemo() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMemo());
                }
                if (value.getCover() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCover());
                }
                stmt.bindLong(5, value.getOrderNum());
                if (value.getBookTypeId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getBookTypeId());
                }
                if (value.getBookSetId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getBookSetId());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getUserId());
                }
                if (value.getGroupId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getGroupId());
                }
                if (value.getAddTime() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getAddTime());
                }
                if (value.getUpdateTime() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getUpdateTime());
                }
                stmt.bindLong(12, value.getVersion());
                stmt.bindLong(13, value.getOperatorType());
                // Position 14 is the WHERE book_id value. If getBookId() is null, NULL is bound
                // here, and `book_id = NULL` is never true in SQL, so no row is updated.
                if (value.getBookId() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getBookId());
                }
            }
        };
        // The restore SQL has four placeholders: new version, new update_time, the update_time to
        // match, and group_id. Only rows with operator_type 2 are touched; their operator_type
        // becomes 1.
        this.__preparedStmtOfRestore = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder order: 1 sets version, 2 sets update_time, 3 must equal the stored
                // update_time, and 4 must equal group_id. restore binds its arguments by these
                // positions.
                final String _query = "update bk_book set operator_type = 1, version = ?,update_time = ? \n                    where operator_type = 2 \n                    and update_time =? \n                    and group_id =?";
                return _query;
            }
        };
    }

    // Inserts one Book inside its own transaction, so a failed insert leaves nothing behind.
    @Override
    public void insert(final Book t) {
        // Room's check that this blocking call is not made from inside a suspending transaction on
        // this database. It comes before beginTransaction so a misuse fails before any work
        // starts.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        // setTransactionSuccessful is reached only if the insert did not throw. endTransaction in
        // finally then commits on success and rolls back on an exception, and the exception still
        // reaches the caller.
        try {
            __insertionAdapterOfBook.insert(t);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Updates one Book by book_id inside its own transaction. The row count that handle returns is
    // dropped, so callers cannot tell whether any row matched.
    @Override
    public void update(final Book t) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Binds the Book through the update adapter and runs it once.
            __updateAdapterOfBook.handle(t);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Inserts the whole list in one transaction. If item three of five hits an OR ABORT conflict,
    // the exception skips setTransactionSuccessful, so items one and two are rolled back as well.
    @Override
    public void insert(final List<Book> listT) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each element is bound and run in turn with the one insert statement.
            __insertionAdapterOfBook.insert(listT);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Updates each Book in the list by its book_id inside a single transaction. A failure on any
    // element rolls back the updates already run for earlier ones.
    @Override
    public void update(final List<Book> listT) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the update once per element and adds up affected rows; that total is not
            // returned.
            __updateAdapterOfBook.handleMultiple(listT);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Flips rows of one group from operator_type 2 back to 1. A row qualifies only if its
    // update_time equals updateTime, and each flipped row gets version newVersion. Arguments are
    // bound by the placeholder positions of the shared SQL.
    @Override
    public void restore(final String version, final long newVersion,
            final String updateTime, final String groupId) {
        __db.assertNotSuspendingTransaction();
        // Takes the shared compiled statement. Every path after this must release it, which the
        // finally block below does.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRestore.acquire();
        int _argIndex = 1;
        // Position 1 is the new version column value. It is bound as a long, so it is never NULL.
        _stmt.bindLong(_argIndex, newVersion);
        // Position 2 is the value written to update_time, and it takes the argument named version.
        // A null argument writes NULL into update_time.
        _argIndex = 2;
        if (version == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, version);
        }
        // Position 3 is compared with the stored update_time. If updateTime is null, `update_time
        // = NULL` never holds and no row is restored.
        _argIndex = 3;
        if (updateTime == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, updateTime);
        }
        // Position 4 limits the change to one group. A null groupId likewise matches no row.
        _argIndex = 4;
        if (groupId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, groupId);
        }
        // The binds happen before the transaction starts; only execution is inside it. A failed
        // execute skips setTransactionSuccessful, so the transaction rolls back.
        __db.beginTransaction();
        try {
            // The count of changed rows is ignored, so restoring zero rows is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release follows endTransaction, even when the update throws, so the next restore can
            // take the statement again.
            __preparedStmtOfRestore.release(_stmt);
        }
    }

    // Returns a Single listing a group's rows with book_type_id '-1' and operator_type other than
    // 2, ordered by order_num ascending. The argument is bound now, but the query runs on each
    // subscription.
    @Override
    public Single<List<Book>> queryAllBook(final String groupId) {
        // The '-1' filter is a literal text comparison in the SQL, not a bound value.
        final String _sql = "select * from bk_book where group_id= ? and book_type_id = '-1' and operator_type != 2 order by order_num";
        // The second argument to acquire is the number of placeholders in _sql, here one for
        // group_id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null groupId binds NULL, and `group_id = NULL` is never true, so the Single then emits
        // an empty list.
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        // The callable runs when the Single is subscribed. Any exception from the query becomes
        // the Single's error instead of being thrown to the caller of queryAllBook.
        return RxRoom.createSingle(new Callable<List<Book>>() {
            @Override
            public List<Book> call() throws Exception {
                // The two trailing arguments mean no cursor copy is made and no cancellation
                // signal is used. The cursor is read directly and closed in finally.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are resolved once by name before the loop. If a name is
                    // missing from the result, getColumnIndexOrThrow throws, and the Single fails.
                    final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
                    final int _cursorIndexOfBookTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_type_id");
                    final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
                    final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
                    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                    final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
                    // getCount sizes the list to the number of matched rows, so adding items never
                    // makes it grow.
                    final List<Book> _result = new ArrayList<Book>(_cursor.getCount());
                    // moveToNext starts before the first row, so zero rows simply skip the loop.
                    while(_cursor.moveToNext()) {
                        final Book _item;
                        final String _tmpBookId;
                        _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpMemo;
                        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                        final String _tmpCover;
                        _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final int _tmpOrderNum;
                        // order_num is read as an int, while version below is read as a long. The
                        // Book constructor argument types follow this split.
                        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
                        final String _tmpBookTypeId;
                        _tmpBookTypeId = _cursor.getString(_cursorIndexOfBookTypeId);
                        final String _tmpBookSetId;
                        _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        final String _tmpGroupId;
                        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                        final String _tmpAddTime;
                        _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
                        final String _tmpUpdateTime;
                        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
                        final long _tmpVersion;
                        // version is read with getLong, matching the bindLong used when writing
                        // it.
                        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                        final int _tmpOperatorType;
                        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
                        // Constructor arguments follow the same column order as the insert column
                        // list. A new column needs a change here, in every read below, and in both
                        // binders.
                        _item = new Book(_tmpBookId,_tmpName,_tmpMemo,_tmpCover,_tmpOrderNum,_tmpBookTypeId,_tmpBookSetId,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
                        _result.add(_item);
                    }
                    // An empty table or no matches gives an empty list, never null and never an
                    // error.
                    return _result;
                } finally {
                    // The cursor is closed on every path. The statement is not released here, so a
                    // later subscription can run the same bound query again.
                    _cursor.close();
                }
            }

            // The bound statement goes back to Room's pool only when this callable is finalized.
            // Until then, repeat subscriptions reuse it.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Returns a Single with the row for bookId unless its operator_type is 2. Unlike the blocking
    // lookups below, a missing row makes the Single fail instead of giving null.
    @Override
    public Single<Book> queryForBookId(final String bookId) {
        // A null bookId binds NULL and matches nothing, which ends in the empty-result error
        // below.
        final String _sql = "select * from bk_book where book_id = ? and operator_type != 2";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (bookId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookId);
        }
        return RxRoom.createSingle(new Callable<Book>() {
            @Override
            public Book call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
                    final int _cursorIndexOfBookTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_type_id");
                    final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
                    final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
                    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                    final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
                    final Book _result;
                    // Only the first row is read. If the query returned more than one, the rest
                    // would be ignored.
                    if(_cursor.moveToFirst()) {
                        final String _tmpBookId;
                        _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpMemo;
                        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                        final String _tmpCover;
                        _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final int _tmpOrderNum;
                        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
                        final String _tmpBookTypeId;
                        _tmpBookTypeId = _cursor.getString(_cursorIndexOfBookTypeId);
                        final String _tmpBookSetId;
                        _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        final String _tmpGroupId;
                        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                        final String _tmpAddTime;
                        _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
                        final String _tmpUpdateTime;
                        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
                        final long _tmpVersion;
                        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                        final int _tmpOperatorType;
                        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
                        _result = new Book(_tmpBookId,_tmpName,_tmpMemo,_tmpCover,_tmpOrderNum,_tmpBookTypeId,_tmpBookSetId,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
                    } else {
                        _result = null;
                    }
                    // No row leaves _result null, and this turns that into an
                    // EmptyResultSetException carrying the SQL text, which reaches subscribers
                    // through onError.
                    if(_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Blocking read of one row whose book_type_id is '-1'. It does not filter on operator_type, so
    // a row with operator_type 2 can be returned. Returns null when no such row exists.
    @Override
    public Book queryDefNewTypeBook() {
        // limit 1 returns at most one row. With no order by, which matching row comes back is not
        // fixed by this SQL.
        final String _sql = "select * from bk_book where book_type_id = '-1' limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // This and the later blocking reads run on the calling thread, so the check happens before
        // the cursor is opened.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
            final int _cursorIndexOfBookTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_type_id");
            final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
            final Book _result;
            if(_cursor.moveToFirst()) {
                final String _tmpBookId;
                _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpMemo;
                _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                final String _tmpCover;
                _tmpCover = _cursor.getString(_cursorIndexOfCover);
                final int _tmpOrderNum;
                _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
                final String _tmpBookTypeId;
                _tmpBookTypeId = _cursor.getString(_cursorIndexOfBookTypeId);
                final String _tmpBookSetId;
                _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpGroupId;
                _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                final String _tmpAddTime;
                _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
                final String _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                final int _tmpOperatorType;
                _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
                _result = new Book(_tmpBookId,_tmpName,_tmpMemo,_tmpCover,_tmpOrderNum,_tmpBookTypeId,_tmpBookSetId,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            } else {
                // An empty result gives null instead of an exception, unlike queryForBookId.
                _result = null;
            }
            return _result;
        } finally {
            // Cursor and statement are both released here, since nothing reuses this statement
            // after the method returns.
            _cursor.close();
            _statement.release();
        }
    }

    // Blocking lookup of bookId restricted to rows with operator_type exactly 2, the reverse of
    // queryForBookId's filter. Returns null when there is no such row or when bookId is null.
    @Override
    public Book queryDeleteBookById(final String bookId) {
        // The operator_type test is a literal in the SQL; only book_id is bound.
        final String _sql = "select * from bk_book where book_id = ? and operator_type = 2";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (bookId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
            final int _cursorIndexOfBookTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_type_id");
            final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
            final Book _result;
            if(_cursor.moveToFirst()) {
                final String _tmpBookId;
                _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpMemo;
                _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                final String _tmpCover;
                _tmpCover = _cursor.getString(_cursorIndexOfCover);
                final int _tmpOrderNum;
                _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
                final String _tmpBookTypeId;
                _tmpBookTypeId = _cursor.getString(_cursorIndexOfBookTypeId);
                final String _tmpBookSetId;
                _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpGroupId;
                _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                final String _tmpAddTime;
                _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
                final String _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                final int _tmpOperatorType;
                _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
                _result = new Book(_tmpBookId,_tmpName,_tmpMemo,_tmpCover,_tmpOrderNum,_tmpBookTypeId,_tmpBookSetId,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Looks for another row in the same group and book set with the same name. id excludes the
    // book being checked, and only rows with book_type_id '-1' and operator_type other than 2
    // count. Returns the first match, or null.
    @Override
    public Book querySameNameBook(final String groupId, final String bookSetId, final String id,
            final String name) {
        // Four placeholders, bound in this order: group_id, book_set_id, the excluded book_id,
        // name.
        final String _sql = "select * from bk_book where group_id = ? and book_set_id =? and book_id != ? and name =? and book_type_id = '-1' and operator_type != 2";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        _argIndex = 2;
        if (bookSetId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookSetId);
        }
        _argIndex = 3;
        // If id is null, `book_id != NULL` is never true in SQL, so the whole query matches
        // nothing. A new book with no id must be given some id for the duplicate check to find
        // anything.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        _argIndex = 4;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
            final int _cursorIndexOfBookTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_type_id");
            final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
            final Book _result;
            // Several matches are possible, but only the first row read is returned.
            if(_cursor.moveToFirst()) {
                final String _tmpBookId;
                _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpMemo;
                _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                final String _tmpCover;
                _tmpCover = _cursor.getString(_cursorIndexOfCover);
                final int _tmpOrderNum;
                _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
                final String _tmpBookTypeId;
                _tmpBookTypeId = _cursor.getString(_cursorIndexOfBookTypeId);
                final String _tmpBookSetId;
                _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpGroupId;
                _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                final String _tmpAddTime;
                _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
                final String _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                final int _tmpOperatorType;
                _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
                _result = new Book(_tmpBookId,_tmpName,_tmpMemo,_tmpCover,_tmpOrderNum,_tmpBookTypeId,_tmpBookSetId,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Like queryAllBook, but also limited to one book_set_id. Emits an empty list when nothing
    // matches, including when either argument is null.
    @Override
    public Single<List<Book>> queryAllBookInBookSet(final String groupId, final String bookSetId) {
        // Placeholder 1 is group_id and placeholder 2 is book_set_id. The binds below follow that
        // order.
        final String _sql = "select * from bk_book where group_id= ? and book_set_id =? and book_type_id = '-1' and operator_type != 2 order by order_num";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        _argIndex = 2;
        if (bookSetId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookSetId);
        }
        return RxRoom.createSingle(new Callable<List<Book>>() {
            @Override
            public List<Book> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
                    final int _cursorIndexOfBookTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_type_id");
                    final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
                    final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
                    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                    final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
                    final List<Book> _result = new ArrayList<Book>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Book _item;
                        final String _tmpBookId;
                        _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpMemo;
                        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                        final String _tmpCover;
                        _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final int _tmpOrderNum;
                        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
                        final String _tmpBookTypeId;
                        _tmpBookTypeId = _cursor.getString(_cursorIndexOfBookTypeId);
                        final String _tmpBookSetId;
                        _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        final String _tmpGroupId;
                        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                        final String _tmpAddTime;
                        _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
                        final String _tmpUpdateTime;
                        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
                        final long _tmpVersion;
                        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                        final int _tmpOperatorType;
                        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
                        _item = new Book(_tmpBookId,_tmpName,_tmpMemo,_tmpCover,_tmpOrderNum,_tmpBookTypeId,_tmpBookSetId,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Blocking read of a row with book_type_id '1'. It does not filter on group or operator_type.
    @Override
    public Book queryOleIncomeBook() {
        // No limit or order by, so any number of rows can match, and which one comes first is not
        // fixed by this SQL.
        final String _sql = "select * from bk_book where book_type_id = '1'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
            final int _cursorIndexOfBookTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_type_id");
            final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
            final Book _result;
            // Only the first row is turned into a Book. When none match, null is returned.
            if(_cursor.moveToFirst()) {
                final String _tmpBookId;
                _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpMemo;
                _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                final String _tmpCover;
                _tmpCover = _cursor.getString(_cursorIndexOfCover);
                final int _tmpOrderNum;
                _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
                final String _tmpBookTypeId;
                _tmpBookTypeId = _cursor.getString(_cursorIndexOfBookTypeId);
                final String _tmpBookSetId;
                _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpGroupId;
                _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                final String _tmpAddTime;
                _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
                final String _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                final int _tmpOperatorType;
                _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
                _result = new Book(_tmpBookId,_tmpName,_tmpMemo,_tmpCover,_tmpOrderNum,_tmpBookTypeId,_tmpBookSetId,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the largest order_num among a group's rows whose operator_type is not 2. The value
    // is read from the single result column by position.
    @Override
    public int getMaxOrder(final String groupId) {
        // An aggregate with no group by always yields exactly one row, even when no row matches.
        // In that case the row holds NULL.
        final String _sql = "select max(order_num) from bk_book where group_id = ? and operator_type != 2";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // Because of the aggregate, moveToFirst succeeds even for an empty group, so the else
            // branch would be reached only if the cursor had no row at all.
            if(_cursor.moveToFirst()) {
                // Column 0 is the max value. When no row matched it holds NULL, and the int
                // returned then depends on how the cursor's getInt treats NULL.
                _result = _cursor.getInt(0);
            } else {
                // Zero is returned when the cursor has no row.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Same as queryAllBookInBookSet, but it keeps rows whose book_type_id is any of '1', '2' or
    // '3' instead of '-1'. The list is ordered by order_num and leaves out operator_type 2.
    @Override
    public Single<List<Book>> queryAllBookInBookSetOld(final String groupId, final String bookSetId) {
        // The in list holds text literals, so the matching is done on book_type_id as text.
        final String _sql = "select * from bk_book where group_id= ? and book_set_id =? and book_type_id in ('1','2','3') and operator_type != 2 order by order_num";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        _argIndex = 2;
        if (bookSetId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookSetId);
        }
        return RxRoom.createSingle(new Callable<List<Book>>() {
            @Override
            public List<Book> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
                    final int _cursorIndexOfBookTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_type_id");
                    final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
                    final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
                    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                    final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
                    final List<Book> _result = new ArrayList<Book>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Book _item;
                        final String _tmpBookId;
                        _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpMemo;
                        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                        final String _tmpCover;
                        _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final int _tmpOrderNum;
                        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
                        final String _tmpBookTypeId;
                        _tmpBookTypeId = _cursor.getString(_cursorIndexOfBookTypeId);
                        final String _tmpBookSetId;
                        _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        final String _tmpGroupId;
                        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                        final String _tmpAddTime;
                        _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
                        final String _tmpUpdateTime;
                        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
                        final long _tmpVersion;
                        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                        final int _tmpOperatorType;
                        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
                        _item = new Book(_tmpBookId,_tmpName,_tmpMemo,_tmpCover,_tmpOrderNum,_tmpBookTypeId,_tmpBookSetId,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // As in the other Single reads, the statement is held until this callable is
            // finalized. This lets each new subscription rerun the same bound query.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
