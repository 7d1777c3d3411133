/*
 * Stores and reads UserExtra rows in the bk_user_extra table, matching rows by user_id. insert and
 * updateRow each wrap an adapter call in a transaction that is marked successful only if the
 * adapter returns normally, so a failure rolls back. getUserExtra binds the id to a pooled query
 * and reads the first row's twelve columns into locals. It passes those locals to the UserExtra
 * constructor, or returns null when no row matches. The cursor and query are freed in every case.
 */
package com.belnerel.bk.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belnerel.bk.db.table.UserExtra;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserExtraDao_Impl extends UserExtraDao {
  // Shared by both adapters and the lookup; every transaction and read here runs through it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserExtra> __insertionAdapterOfUserExtra;

  private final EntityDeletionOrUpdateAdapter<UserExtra> __updateAdapterOfUserExtra;

  public UserExtraDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserExtra = new EntityInsertionAdapter<UserExtra>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT fails the statement with an exception on a constraint violation; the
        // placeholder order matches bind indexes 1 to 12.
        return "INSERT OR ABORT INTO `bk_user_extra` (`user_id`,`curr_group_id`,`curr_book_set_id`,`curr_book_id`,`curr_project_id`,`curr_type`,`use_commodity`,`digital_pwd`,`open_fingerprint_pwd`,`add_time`,`update_time`,`operator_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserExtra value) {
        // Nullable strings use bindNull since bindString takes no null; each index follows the
        // column list in createQuery and must move with it.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getCurrGroupId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCurrGroupId());
        }
        if (value.getCurrBookSetId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCurrBookSetId());
        }
        if (value.getCurrBookId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCurrBookId());
        }
        if (value.getCurrProjectId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCurrProjectId());
        }
        // curr_type, use_commodity, open_fingerprint_pwd and operator_type are ints, bound as
        // longs with no null check.
        stmt.bindLong(6, value.getCurrType());
        stmt.bindLong(7, value.getUseCommodity());
        if (value.getDigitalPwd() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDigitalPwd());
        }
        stmt.bindLong(9, value.getOpenFingerprintPwd());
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
        stmt.bindLong(12, value.getOperatorType());
      }
    };
    this.__updateAdapterOfUserExtra = new EntityDeletionOrUpdateAdapter<UserExtra>(__db) {
      @Override
      public String createQuery() {
        // Rewrites all twelve columns of the row matched by the 13th placeholder, which holds the
        // same user_id as the first, so the key is unchanged.
        return "UPDATE OR ABORT `bk_user_extra` SET `user_id` = ?,`curr_group_id` = ?,`curr_book_set_id` = ?,`curr_book_id` = ?,`curr_project_id` = ?,`curr_type` = ?,`use_commodity` = ?,`digital_pwd` = ?,`open_fingerprint_pwd` = ?,`add_time` = ?,`update_time` = ?,`operator_type` = ? WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserExtra value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getCurrGroupId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCurrGroupId());
        }
        if (value.getCurrBookSetId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCurrBookSetId());
        }
        if (value.getCurrBookId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCurrBookId());
        }
        if (value.getCurrProjectId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCurrProjectId());
        }
        stmt.bindLong(6, value.getCurrType());
        stmt.bindLong(7, value.getUseCommodity());
        if (value.getDigitalPwd() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDigitalPwd());
        }
        stmt.bindLong(9, value.getOpenFingerprintPwd());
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
        stmt.bindLong(12, value.getOperatorType());
        // A null id binds NULL, which matches no row in the WHERE clause, so the update then
        // changes nothing.
        if (value.getUserId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getUserId());
        }
      }
    };
  }

  @Override
  public void insert(final UserExtra entity) {
    // Throws before any transaction opens when called from a suspending transaction's context.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An exception here skips setTransactionSuccessful, so endTransaction rolls the insert back.
      __insertionAdapterOfUserExtra.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRow(final UserExtra userExtra) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The changed-row count from handle is discarded; a user_id with no matching row is not
      // treated as an error.
      __updateAdapterOfUserExtra.handle(userExtra);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UserExtra getUserExtra(final String userId) {
    // Unlike the bk_user lookups, no operator_type filter applies, so a row with this id is
    // returned whatever its operator_type.
    final String _sql = "select * from bk_user_extra where user_id = ?";
    // One argument slot; the query is released in the finally block after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which no row can equal, so the result is then null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied first and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCurrGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "curr_group_id");
      final int _cursorIndexOfCurrBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "curr_book_set_id");
      final int _cursorIndexOfCurrBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "curr_book_id");
      final int _cursorIndexOfCurrProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "curr_project_id");
      final int _cursorIndexOfCurrType = CursorUtil.getColumnIndexOrThrow(_cursor, "curr_type");
      final int _cursorIndexOfUseCommodity = CursorUtil.getColumnIndexOrThrow(_cursor, "use_commodity");
      final int _cursorIndexOfDigitalPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "digital_pwd");
      final int _cursorIndexOfOpenFingerprintPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "open_fingerprint_pwd");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      final UserExtra _result;
      // Only the first matching row is read; no row yields null.
      if(_cursor.moveToFirst()) {
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCurrGroupId;
        _tmpCurrGroupId = _cursor.getString(_cursorIndexOfCurrGroupId);
        final String _tmpCurrBookSetId;
        _tmpCurrBookSetId = _cursor.getString(_cursorIndexOfCurrBookSetId);
        final String _tmpCurrBookId;
        _tmpCurrBookId = _cursor.getString(_cursorIndexOfCurrBookId);
        final String _tmpCurrProjectId;
        _tmpCurrProjectId = _cursor.getString(_cursorIndexOfCurrProjectId);
        final int _tmpCurrType;
        _tmpCurrType = _cursor.getInt(_cursorIndexOfCurrType);
        final int _tmpUseCommodity;
        _tmpUseCommodity = _cursor.getInt(_cursorIndexOfUseCommodity);
        final String _tmpDigitalPwd;
        _tmpDigitalPwd = _cursor.getString(_cursorIndexOfDigitalPwd);
        final int _tmpOpenFingerprintPwd;
        _tmpOpenFingerprintPwd = _cursor.getInt(_cursorIndexOfOpenFingerprintPwd);
        final String _tmpAddTime;
        _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final int _tmpOperatorType;
        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
        // Arguments must follow the constructor's parameter order; since several are same-typed
        // strings, swapping two would still compile but put values in the wrong fields.
        _result = new UserExtra(_tmpUserId, _tmpCurrGroupId, _tmpCurrBookSetId, _tmpCurrBookId, _tmpCurrProjectId,
            _tmpCurrType, _tmpUseCommodity, _tmpDigitalPwd, _tmpOpenFingerprintPwd, _tmpAddTime, _tmpUpdateTime,
            _tmpOperatorType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor closed before the pooled query is released, on every path, including a failed
      // column lookup.
      _cursor.close();
      _statement.release();
    }
  }
}
