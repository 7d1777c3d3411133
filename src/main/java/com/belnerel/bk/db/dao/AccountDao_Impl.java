/*
 * Persists account rows in the `bk_account` table and computes account balances and per-day and
 * per-month totals from the `bk_trade` table, all through Room. Single-account insert and update
 * run in their own transaction and go through adapters built once in the constructor. Synchronous
 * reads bind their arguments, read the cursor on the calling thread and release the statement at
 * once. Methods returning `Single` bind their arguments right away but run the query only when the
 * `Single` is subscribed, releasing the statement when its `Callable` is finalized. Several
 * queries skip rows whose `operator_type` is 2, and the money sums treat `trade_type` 0 as
 * incoming and every other type as outgoing.
 */
package com.belnerel.bk.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belnerel.bk.bean.db.AccountItem;
import com.belnerel.bk.bean.db.DayTotalData;
import com.belnerel.bk.bean.db.MonthTotalData;
import com.belnerel.bk.bean.db.TradeItemData;
import com.belnerel.bk.db.table.Account;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete `AccountDao` backed by one `RoomDatabase`; every field is final and set in the
 * constructor, so one instance can serve many calls, and each query method builds its own
 * statement.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AccountDao_Impl extends AccountDao {
  // Database that every method queries and that opens and closes the write transactions around
  // insert and update.
  private final RoomDatabase __db;

  // Reusable insert statement for `Account`; created once so each insert only rebinds the sixteen
  // column values.
  private final EntityInsertionAdapter<Account> __insertionAdapterOfAccount;

  // Reusable update statement for `Account`, matching the row to change by its `id` column.
  private final EntityDeletionOrUpdateAdapter<Account> __updateAdapterOfAccount;

  // Both adapters are built here and hold the same database, so writes through either share its
  // connection and transaction.
  public AccountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccount = new EntityInsertionAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        // Column order in this list fixes the placeholder positions used by `bind` below; adding
        // or moving a column means renumbering every bind call to match. OR ABORT makes a
        // constraint conflict throw and undo just this statement.
        return "INSERT OR ABORT INTO `bk_account` (`id`,`account_id`,`name`,`memo`,`account_type_id`,`account_type_icon`,`account_type_name`,`order_num`,`type`,`bill_day`,`user_id`,`group_id`,`add_time`,`update_time`,`version`,`operator_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Account value) {
        // `id` is the key the update adapter matches on, so a row inserted with a null `id` can
        // later be found by that update only through `WHERE id = NULL`, which matches nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getAccountId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getMemo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMemo());
        }
        if (value.getAccountTypeId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAccountTypeId());
        }
        if (value.getAccountTypeIcon() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAccountTypeIcon());
        }
        if (value.getAccountTypeName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAccountTypeName());
        }
        // Order number, type and bill day are bound as SQLite integers; `getAccountById` and the
        // list query read them back with `getInt`.
        stmt.bindLong(8, value.getOrderNum());
        stmt.bindLong(9, value.getType());
        stmt.bindLong(10, value.getBillDay());
        if (value.getUserId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGroupId());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUpdateTime());
        }
        // Version is bound as a long and read back with `getLong`, unlike the other numeric
        // columns, which are read back as int.
        stmt.bindLong(15, value.getVersion());
        stmt.bindLong(16, value.getOperatorType());
      }
    };
    // The update adapter binds all sixteen columns again plus the `id` a seventeenth time for the
    // WHERE clause, so a caller must pass a complete `Account`; any field left null is written as
    // NULL.
    this.__updateAdapterOfAccount = new EntityDeletionOrUpdateAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        // `id` is both set and matched, so this statement never moves a row to a new key; it
        // rewrites the row that already has the given `id`, and no row changes when that key is
        // absent.
        return "UPDATE OR ABORT `bk_account` SET `id` = ?,`account_id` = ?,`name` = ?,`memo` = ?,`account_type_id` = ?,`account_type_icon` = ?,`account_type_name` = ?,`order_num` = ?,`type` = ?,`bill_day` = ?,`user_id` = ?,`group_id` = ?,`add_time` = ?,`update_time` = ?,`version` = ?,`operator_type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Account value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getAccountId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getMemo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMemo());
        }
        if (value.getAccountTypeId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAccountTypeId());
        }
        if (value.getAccountTypeIcon() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAccountTypeIcon());
        }
        if (value.getAccountTypeName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAccountTypeName());
        }
        stmt.bindLong(8, value.getOrderNum());
        stmt.bindLong(9, value.getType());
        stmt.bindLong(10, value.getBillDay());
        if (value.getUserId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGroupId());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUpdateTime());
        }
        stmt.bindLong(15, value.getVersion());
        stmt.bindLong(16, value.getOperatorType());
        // Binds the WHERE key; a null `id` binds NULL, and `id = NULL` is never true in SQL, so
        // such an update touches no row and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getId());
        }
      }
    };
  }

  // Inserts one account inside its own transaction; a duplicate key makes the OR ABORT insert
  // throw, the success flag is never set, and `endTransaction` rolls back.
  @Override
  public void insert(Account account) {
    // Room check that throws if this blocking call is made while a suspending transaction is open
    // on the database, before any transaction is started here.
    __db.assertNotSuspendingTransaction();
    // The explicit transaction lets `setTransactionSuccessful` decide between commit and rollback
    // in the `finally` block.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccount.insert(account);
      // Reached only if the insert did not throw; without this call `endTransaction` would roll
      // the insert back.
      __db.setTransactionSuccessful();
    } finally {
      // Always runs, committing if the flag was set and rolling back otherwise, so an exception
      // still leaves the transaction closed.
      __db.endTransaction();
    }
  }

  // Inserts every account in the list in one transaction, so if any row conflicts the whole batch
  // is rolled back rather than leaving the rows before it.
  @Override
  public void insert(List<Account> account) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccount.insert(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites the row whose `id` equals `account.getId()` inside a transaction; the count of
  // changed rows from `handle` is dropped, so a missing row gives no signal to the caller.
  @Override
  public void update(Account account) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the account into the shared update statement and executes it once.
      __updateAdapterOfAccount.handle(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates every account in the list in one transaction; `handleMultiple` runs the statement once
  // per element, and any exception rolls back all of them.
  @Override
  public void update(List<Account> account) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is matched by its own `id`, so elements that match no row are passed over
      // while the others still change.
      __updateAdapterOfAccount.handleMultiple(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the first `bk_account` row whose group and account id match, or null when none does;
  // unlike `queryForAccountId`, rows with `operator_type` 2 are included.
  @Override
  public Account getAccountById(String groupId, String accountId) {
    final String _sql = "select * from bk_account where group_id = ? and account_id = ? ";
    // Acquires a statement with two argument slots; `release` in the `finally` block returns it to
    // Room, so it must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread, so calling this from the main thread blocks it for the query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws `IllegalArgumentException` if `select *` lacks the column, so renaming
      // a table column must be matched here and in the adapters.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
      final int _cursorIndexOfAccountTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type_id");
      final int _cursorIndexOfAccountTypeIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type_icon");
      final int _cursorIndexOfAccountTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type_name");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfBillDay = CursorUtil.getColumnIndexOrThrow(_cursor, "bill_day");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      final Account _result;
      // Only the first row is read; if several rows share the group and account id, which one
      // comes first is up to SQLite because the query has no ORDER BY.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpMemo;
        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
        final String _tmpAccountTypeId;
        _tmpAccountTypeId = _cursor.getString(_cursorIndexOfAccountTypeId);
        final String _tmpAccountTypeIcon;
        _tmpAccountTypeIcon = _cursor.getString(_cursorIndexOfAccountTypeIcon);
        final String _tmpAccountTypeName;
        _tmpAccountTypeName = _cursor.getString(_cursorIndexOfAccountTypeName);
        final int _tmpOrderNum;
        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpBillDay;
        _tmpBillDay = _cursor.getInt(_cursorIndexOfBillDay);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final String _tmpAddTime;
        _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final long _tmpVersion;
        // Version is read as a long to match the long bound by the adapters; the other numeric
        // columns use `getInt`.
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        final int _tmpOperatorType;
        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
        _result = new Account(_tmpId,_tmpAccountId,_tmpName,_tmpMemo,_tmpAccountTypeId,_tmpAccountTypeIcon,_tmpAccountTypeName,_tmpOrderNum,_tmpType,_tmpBillDay,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
      } else {
        // No matching row gives null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement frees both even when column lookup or
      // row mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Lists the group's accounts whose `operator_type` is not 2, sorted ascending by `order_num`; an
  // unknown group gives an empty list, never null.
  @Override
  public List<Account> getAllAccount(String groupId) {
    // A null `groupId` binds NULL, and `group_id = NULL` matches no row, so it yields an empty
    // list rather than every account.
    final String _sql = "select * from bk_account where  group_id = ? and operator_type != 2 order by order_num";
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
      final int _cursorIndexOfAccountTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type_id");
      final int _cursorIndexOfAccountTypeIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type_icon");
      final int _cursorIndexOfAccountTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type_name");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfBillDay = CursorUtil.getColumnIndexOrThrow(_cursor, "bill_day");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      // Sized from the cursor's row count so the list never has to grow while rows are added.
      final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
      // `moveToNext` starts before the first row, so every row is visited once and an empty cursor
      // leaves the list empty.
      while(_cursor.moveToNext()) {
        final Account _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpMemo;
        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
        final String _tmpAccountTypeId;
        _tmpAccountTypeId = _cursor.getString(_cursorIndexOfAccountTypeId);
        final String _tmpAccountTypeIcon;
        _tmpAccountTypeIcon = _cursor.getString(_cursorIndexOfAccountTypeIcon);
        final String _tmpAccountTypeName;
        _tmpAccountTypeName = _cursor.getString(_cursorIndexOfAccountTypeName);
        final int _tmpOrderNum;
        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpBillDay;
        _tmpBillDay = _cursor.getInt(_cursorIndexOfBillDay);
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
        _item = new Account(_tmpId,_tmpAccountId,_tmpName,_tmpMemo,_tmpAccountTypeId,_tmpAccountTypeIcon,_tmpAccountTypeName,_tmpOrderNum,_tmpType,_tmpBillDay,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds an account in the group whose name equals `accountName` exactly, skipping
  // `operator_type` 2, and returns its `id` column, not its `account_id`; null means no such name.
  @Override
  public String querySameNameAccountId(String groupId, String accountName) {
    // Name comparison uses SQLite's default binary collation, so names differing only in letter
    // case count as different.
    final String _sql = "select id from bk_account where group_id = ? and name = ? and operator_type != 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    if (accountName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // When several rows share the name only the first row's id is returned; column 0 is `id`
      // since it is the only selected column.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Like `getAccountById` but skipping `operator_type` 2, and deferred: the `Single` errors with
  // `EmptyResultSetException` instead of emitting null when no row matches.
  @Override
  public Single<Account> queryForAccountId(String groupId, String accountId) {
    // Arguments are bound here, when the method is called, but the query itself runs only when the
    // `Single` is subscribed.
    final String _sql = "select * from bk_account where group_id = ? and account_id = ? and operator_type != 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    // `RxRoom.createSingle` calls `call()` on subscription, so the thread doing the query is
    // whatever scheduler the caller subscribes on.
    return RxRoom.createSingle(new Callable<Account>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Account call() throws Exception {
        // Unlike the synchronous reads, this path makes no suspending-transaction check.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfAccountTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type_id");
          final int _cursorIndexOfAccountTypeIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type_icon");
          final int _cursorIndexOfAccountTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type_name");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfBillDay = CursorUtil.getColumnIndexOrThrow(_cursor, "bill_day");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          final Account _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpAccountId;
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpMemo;
            _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            final String _tmpAccountTypeId;
            _tmpAccountTypeId = _cursor.getString(_cursorIndexOfAccountTypeId);
            final String _tmpAccountTypeIcon;
            _tmpAccountTypeIcon = _cursor.getString(_cursorIndexOfAccountTypeIcon);
            final String _tmpAccountTypeName;
            _tmpAccountTypeName = _cursor.getString(_cursorIndexOfAccountTypeName);
            final int _tmpOrderNum;
            _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpBillDay;
            _tmpBillDay = _cursor.getInt(_cursorIndexOfBillDay);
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
            _result = new Account(_tmpId,_tmpAccountId,_tmpName,_tmpMemo,_tmpAccountTypeId,_tmpAccountTypeIcon,_tmpAccountTypeName,_tmpOrderNum,_tmpType,_tmpBillDay,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
          } else {
            _result = null;
          }
          // `Single` cannot emit null, so an absent row is turned into an error carrying the SQL
          // text.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays bound for later subscriptions and
          // is released in `finalize`.
          _cursor.close();
        }
      }
    });
  }

  // Emits an account's balance in a group: the sum of `money` over its trades, with `trade_type` 0
  // added and every other type subtracted, skipping `operator_type` 2.
  @Override
  public Single<Double> getAccountLeftMoney(String groupId, String accountId) {
    // With trades of 100 at type 0 and 30 at type 1 the CASE gives 100 and -30, so the result is
    // 70.0; TOTAL yields 0.0 for no rows, and an aggregate without GROUP BY returns one row, so an
    // account with no trades emits 0.0.
    final String _sql = "select ifnull(TOTAL(CASE t.trade_type WHEN 0 THEN money ELSE -money END),0.0) \n"
            + "                    from bk_trade as t \n"
            + "                    where t.group_id =? \n"
            + "                        and t.pay_type_id  = ? \n"
            + "                        and t.operator_type != 2 \n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    // The balance is read as a double because TOTAL always returns a floating-point value.
    return RxRoom.createSingle(new Callable<Double>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Double call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Double _result;
          // A NULL column is mapped to a null Double, which the check below turns into
          // `EmptyResultSetException` rather than emitting it.
          if(_cursor.moveToFirst()) {
            final Double _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getDouble(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          // For this aggregate query `_result` is always set to a number, since the single row's
          // value is wrapped in `ifnull`.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Emits, for the listed account ids of one group, each account's details with its balance,
  // ordered by `order_num`; `accountIds` must not be null because its size is read at once to
  // build the SQL.
  @Override
  public Single<List<AccountItem>> getAccountListMoney(String groupId, List<String> accountIds) {
    // The SQL is assembled at call time because the two IN lists need one placeholder per account
    // id.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select ifnull(tf.account_money,0) as account_money,a.account_id,a.name,a.account_type_id,a.account_type_name,a.account_type_icon,a.memo ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    from bk_account as a ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    left join ");
    _stringBuilder.append("\n");
    // This subquery sums each account's trades once per `pay_type_id`, with the same sign rule as
    // `getAccountLeftMoney`, and names the sum `account_money`.
    _stringBuilder.append("                    (select TOTAL(CASE t.trade_type WHEN 0 THEN money ELSE -money END) as account_money,t.pay_type_id as account_id ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    from bk_trade as t ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    where t.group_id =");
    _stringBuilder.append("?");
    _stringBuilder.append(" ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        and t.pay_type_id in(");
    // The first IN list restricts the trades to the given accounts so the subquery does not sum
    // trades of other accounts.
    final int _inputSize = accountIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        and t.operator_type != 2 ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        group by account_id) tf ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    on a.account_id = tf.account_id");
    _stringBuilder.append("\n");
    // The outer WHERE picks which accounts appear; the LEFT JOIN keeps an account with no matching
    // trades, and `ifnull` turns its missing sum into 0.
    _stringBuilder.append("                    where a.group_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    and a.account_id in (");
    final int _inputSize_1 = accountIds.size();
    // The same list is used a second time, so the id list contributes its size twice to the
    // placeholder count.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    and a.operator_type != 2");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    order by a.order_num");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    // Total placeholders are 2 + 2n for n ids: with three ids that is eight, group at 1, ids at 2
    // to 4, group at 5, ids at 6 to 8.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2 + _inputSize + _inputSize_1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // The first id list starts right after the first group placeholder and advances one slot per
    // element.
    _argIndex = 2;
    for (String _item : accountIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Position 2 + n is the outer query's `a.group_id` placeholder, straight after the last id of
    // the first list.
    _argIndex = 2 + _inputSize;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // The second list of ids fills positions 3 + n through 2 + 2n, in the same order as the first
    // list.
    _argIndex = 3 + _inputSize;
    for (String _item_1 : accountIds) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    // The statement holds all 2 + 2n bindings and is released only when this `Callable` is
    // finalized, so later subscriptions rerun the query with the same ids.
    return RxRoom.createSingle(new Callable<List<AccountItem>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<AccountItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAccountMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "account_money");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAccountTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type_id");
          final int _cursorIndexOfAccountTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type_name");
          final int _cursorIndexOfAccountTypeIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type_icon");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          // Duplicate ids in `accountIds` still give one row per matching account, since the IN
          // lists only test membership.
          final List<AccountItem> _result = new ArrayList<AccountItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AccountItem _item_2;
            final double _tmpMoney;
            _tmpMoney = _cursor.getDouble(_cursorIndexOfAccountMoney);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfAccountId);
            final String _tmpType;
            // The `name` column is passed as the second constructor argument of `AccountItem`, so
            // the constructor's parameter order, not these local names, decides which field
            // receives it.
            _tmpType = _cursor.getString(_cursorIndexOfName);
            final String _tmpTypeId;
            _tmpTypeId = _cursor.getString(_cursorIndexOfAccountTypeId);
            final String _tmpTypeName;
            _tmpTypeName = _cursor.getString(_cursorIndexOfAccountTypeName);
            final String _tmpTypeIcon;
            _tmpTypeIcon = _cursor.getString(_cursorIndexOfAccountTypeIcon);
            final String _tmpMemo;
            _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            _item_2 = new AccountItem(_tmpId,_tmpType,_tmpTypeId,_tmpTypeName,_tmpTypeIcon,_tmpMoney,_tmpMemo);
            _result.add(_item_2);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Emits the trades of one account within a date range, each joined with its bill type, project
  // and account name, newest first; missing joins leave those fields null or zero.
  @Override
  public Single<List<TradeItemData>> getAccountTradeData(String userId, String endDate,
      String startDate, String accountId) {
    // The first placeholder is compared with `t.group_id`, and the `userId` argument is what gets
    // bound to it; dates are compared as text, so both bounds are inclusive and only work for a
    // format that sorts like the stored dates.
    final String _sql = "SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,\n"
            + "                  t.user_id,t.group_id,t.trader_id,t.trade_type,\n"
            + "                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,\n"
            + "                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name \n"
            + "            FROM bk_trade AS t  \n"
            + "            LEFT JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id  \n"
            + "            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id\n"
            + "            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id\n"
            + "            WHERE t.group_id = ?\n"
            + "                AND t.date <= ?\n"
            + "                AND t.date >= ?\n"
            + "                AND t.pay_type_id = ?\n"
            + "                AND t.operator_type != 2\n"
            + "              ORDER BY t.date DESC,t.add_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // Binding order follows the SQL: group first, then `endDate` for the upper bound, `startDate`
    // for the lower, then the account id; swapping the two dates yields an empty list when start
    // is after end.
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    _argIndex = 3;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDate);
    }
    _argIndex = 4;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    // The returned `Single` emits an empty list, not an error, when no trade matches.
    return RxRoom.createSingle(new Callable<List<TradeItemData>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<TradeItemData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTradeId = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfTraderId = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_id");
          final int _cursorIndexOfTradeType = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_type");
          final int _cursorIndexOfPayTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_type_id");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfBillId = CursorUtil.getColumnIndexOrThrow(_cursor, "bill_type_id");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          // `name`, `icon` and `color` come from the bill type join; the account name is aliased
          // to `account_name` so it does not clash with the bill type's `name`.
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
          final int _cursorIndexOfProjectState = CursorUtil.getColumnIndexOrThrow(_cursor, "project_state");
          final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
          // Each trade builds a fresh `TradeItemData` filled through setters, so a field with no
          // matching column keeps the class default.
          final List<TradeItemData> _result = new ArrayList<TradeItemData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TradeItemData _item;
            _item = new TradeItemData();
            final String _tmpTradeId;
            _tmpTradeId = _cursor.getString(_cursorIndexOfTradeId);
            _item.setTradeId(_tmpTradeId);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final double _tmpMoney;
            _tmpMoney = _cursor.getDouble(_cursorIndexOfMoney);
            _item.setMoney(_tmpMoney);
            final String _tmpBookId;
            _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
            _item.setBookId(_tmpBookId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpTypeId;
            _tmpTypeId = _cursor.getString(_cursorIndexOfTypeId);
            _item.setTypeId(_tmpTypeId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            _item.setGroupId(_tmpGroupId);
            final String _tmpTraderId;
            _tmpTraderId = _cursor.getString(_cursorIndexOfTraderId);
            _item.setTraderId(_tmpTraderId);
            final int _tmpTradeType;
            _tmpTradeType = _cursor.getInt(_cursorIndexOfTradeType);
            _item.setTradeType(_tmpTradeType);
            final String _tmpPayTypeId;
            _tmpPayTypeId = _cursor.getString(_cursorIndexOfPayTypeId);
            _item.setPayTypeId(_tmpPayTypeId);
            final String _tmpMemo;
            _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            _item.setMemo(_tmpMemo);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            _item.setState(_tmpState);
            final String _tmpBillId;
            _tmpBillId = _cursor.getString(_cursorIndexOfBillId);
            _item.setBillId(_tmpBillId);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.setIcon(_tmpIcon);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            _item.setColor(_tmpColor);
            final String _tmpProjectId;
            _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            _item.setProjectId(_tmpProjectId);
            final String _tmpProjectName;
            _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
            _item.setProjectName(_tmpProjectName);
            final int _tmpProjectState;
            _tmpProjectState = _cursor.getInt(_cursorIndexOfProjectState);
            _item.setProjectState(_tmpProjectState);
            final String _tmpAccountName;
            _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
            _item.setAccountName(_tmpAccountName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Emits per-date totals for one account in a date range: for each date, the net money with the
  // same sign rule as the balance and the number of trades, newest date first.
  @Override
  public Single<List<DayTotalData>> getAccountDayTotalData(String userId, String accountId,
      String startDate, String endDate) {
    // Rows are grouped by the exact `date` string, so two date values with different text form
    // land in different groups; with 50 at type 0 and 20 at type 1 on one date, that group gives
    // 30.0 and a count of 2.
    final String _sql = "SELECT t.date, TOTAL(CASE t.trade_type WHEN 0 THEN t.money ELSE -t.money END) AS day_money,\n"
            + "                   COUNT(t.trade_id) AS trade_count\n"
            + "                    FROM bk_trade t\n"
            + "                    WHERE t.group_id= ?\n"
            + "                        AND t.pay_type_id = ?\n"
            + "                        AND t.operator_type != 2\n"
            + "                        AND t.date >= ?\n"
            + "                        AND t.date <= ?\n"
            + "                    GROUP BY t.date\n"
            + "                    ORDER BY t.date DESC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // The `userId` argument fills the `group_id` placeholder, then account id, start and end
    // follow the SQL order; both date bounds are inclusive.
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    _argIndex = 3;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDate);
    }
    _argIndex = 4;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    return RxRoom.createSingle(new Callable<List<DayTotalData>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<DayTotalData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDayMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "day_money");
          final int _cursorIndexOfTradeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_count");
          final List<DayTotalData> _result = new ArrayList<DayTotalData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DayTotalData _item;
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final double _tmpDayMoney;
            _tmpDayMoney = _cursor.getDouble(_cursorIndexOfDayMoney);
            final int _tmpTradeCount;
            _tmpTradeCount = _cursor.getInt(_cursorIndexOfTradeCount);
            _item = new DayTotalData(_tmpDate,_tmpDayMoney,_tmpTradeCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Emits one row per calendar month up to `endDate` for one account, with incoming and outgoing
  // totals kept apart, newest month first.
  @Override
  public Single<List<MonthTotalData>> getNormalAccountMonthTotalData(String groupId, String accountId,
      String endDate) {
    // `date(t.date, 'start of month')` maps every day of a month to that month's first day, so the
    // grouping key and `trade_month` are both that first-day string.
    final String _sql = "SELECT date(t.date, 'start of month') AS trade_month,\n"
            + "                        TOTAL(CASE t.trade_type WHEN 0 THEN t.money ELSE 0 END) AS trade_in,\n"
            + "                        TOTAL(CASE t.trade_type WHEN 1 THEN t.money ELSE 0 END) AS trade_out,\n"
            + "                        COUNT(t.trade_id) AS trade_count, COUNT(DISTINCT t.date) AS day_count\n"
            + "                    FROM bk_trade t\n"
            + "                    WHERE t.operator_type != 2\n"
            + "                        AND t.group_id= ?\n"
            + "                        AND t.pay_type_id = ?\n"
            + "                        AND t.date <= ?\n"
            + "                    GROUP BY date(t.date, 'start of month')\n"
            + "                    ORDER BY t.date DESC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    _argIndex = 3;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    return RxRoom.createSingle(new Callable<List<MonthTotalData>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<MonthTotalData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only month, incoming and outgoing are read from the cursor; the two count columns in
          // the query are not mapped into the result.
          final int _cursorIndexOfTradeMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_month");
          final int _cursorIndexOfTradeIn = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_in");
          final int _cursorIndexOfTradeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_out");
          final List<MonthTotalData> _result = new ArrayList<MonthTotalData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MonthTotalData _item;
            final String _tmpTradeMonth;
            _tmpTradeMonth = _cursor.getString(_cursorIndexOfTradeMonth);
            final double _tmpTotalIn;
            _tmpTotalIn = _cursor.getDouble(_cursorIndexOfTradeIn);
            final double _tmpTotalOut;
            _tmpTotalOut = _cursor.getDouble(_cursorIndexOfTradeOut);
            // Types other than 0 and 1 add to neither total, so incoming minus outgoing equals the
            // account balance only when those are the only types present.
            _item = new MonthTotalData(_tmpTradeMonth,_tmpTotalIn,_tmpTotalOut);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Emits totals per billing cycle for a card-style account: a trade dated before `billDay` in its
  // month stays in that month, otherwise it moves to the next month, and each cycle is labelled
  // year-month plus `billDay`.
  @Override
  public Single<List<MonthTotalData>> getCreditAccountMonthTotalData(String billDay, String groupId,
      String accountId, String endDate) {
    // `strftime('%d')` gives a two-digit day compared as text with `billDay`, so `billDay` must
    // also be two digits: with '15', a trade on day '10' keeps its own year-month and one on day
    // '20' moves to the next, both labelled with '-15' appended.
    final String _sql = "SELECT t2.trade_month,\n"
            + "                        TOTAL(CASE t.trade_type WHEN 0 THEN t.money ELSE 0 END) AS trade_in,\n"
            + "                        TOTAL(CASE t.trade_type WHEN 1 THEN t.money ELSE 0 END) AS trade_out\n"
            + "                    FROM bk_trade t\n"
            + "                    INNER JOIN (SELECT t1.trade_id,\n"
            + "                                CASE WHEN strftime('%d', t1.date) < ?\n"
            + "                                     THEN strftime('%Y-%m', t1.date) \n"
            + "                                     ELSE strftime('%Y-%m', date(t1.date,'start of month', '+1 months')) END ||('-') ||? as trade_month\n"
            + "                                from bk_trade as t1 \n"
            + "                                WHERE t1.operator_type != 2\n"
            + "                                    AND t1.group_id= ?\n"
            + "                                    AND t1.pay_type_id = ?\n"
            + "                                    AND t1.date <= ?) as t2 on t.trade_id = t2.trade_id\n"
            + "                    GROUP BY t2.trade_month\n"
            + "                    ORDER BY t2.trade_month DESC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    // `billDay` fills two placeholders, the cutoff compared with the day and the suffix appended
    // to the label, so both positions get the same value.
    int _argIndex = 1;
    if (billDay == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, billDay);
    }
    // The second `billDay` binding is the label suffix; a null `billDay` makes the concatenation
    // NULL, so every trade falls into one group with a null month.
    _argIndex = 2;
    if (billDay == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, billDay);
    }
    _argIndex = 3;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 4;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    _argIndex = 5;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    return RxRoom.createSingle(new Callable<List<MonthTotalData>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<MonthTotalData> call() throws Exception {
        // The inner query tags each trade id with its cycle label and the join back to `bk_trade`
        // by `trade_id` brings in money and type; sums then follow the same in and out split as
        // the calendar-month query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTradeMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_month");
          final int _cursorIndexOfTradeIn = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_in");
          final int _cursorIndexOfTradeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_out");
          final List<MonthTotalData> _result = new ArrayList<MonthTotalData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MonthTotalData _item;
            final String _tmpTradeMonth;
            // The label is text such as year-month plus '-15', so the descending ORDER BY sorts by
            // text, which matches time order when every label has the same format.
            _tmpTradeMonth = _cursor.getString(_cursorIndexOfTradeMonth);
            final double _tmpTotalIn;
            _tmpTotalIn = _cursor.getDouble(_cursorIndexOfTradeIn);
            final double _tmpTotalOut;
            _tmpTotalOut = _cursor.getDouble(_cursorIndexOfTradeOut);
            _item = new MonthTotalData(_tmpTradeMonth,_tmpTotalIn,_tmpTotalOut);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
