/*
 * Maps GroupMember objects to the bk_group_member table and back through Room. The constructor
 * builds two adapters once, one for insert and one for update, and both bind the eight entity
 * fields in column order. insert and update each run their adapter inside their own transaction.
 * The two queries look rows up by member_id and leave out rows whose operator_type is 2.
 * getUserGroupIds returns only group ids, at once, on the calling thread. getUserGroups defers a
 * full-row query into an RxJava Single that runs when subscribed.
 */
package com.belnerel.bk.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belnerel.bk.db.table.GroupMember;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class GroupMemberDao_Impl extends GroupMemberDao {
  /**
   * The database every adapter and query in this class runs against; each write begins and ends
   * its transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by insert. Its SQL uses INSERT OR ABORT, so a constraint conflict stops
   * the statement with an exception rather than replacing the existing row.
   */
  private final EntityInsertionAdapter<GroupMember> __insertionAdapterOfGroupMember;

  /**
   * Used by update; it binds the eight columns plus the group id again for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<GroupMember> __updateAdapterOfGroupMember;

  public GroupMemberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupMember = new EntityInsertionAdapter<GroupMember>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `bk_group_member` (`group_id`,`member_id`,`member_icon`,`member_name`,`add_time`,`update_time`,`version`,`operator_type`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMember value) {
        // Each nullable String getter binds SQL NULL when it returns null, so bindString only ever
        // receives non-null values. Placeholders 1 to 8 follow the column list in the INSERT.
        if (value.getGroupId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupId());
        }
        if (value.getMemberId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMemberId());
        }
        if (value.getMemberIcon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMemberIcon());
        }
        if (value.getMemberName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMemberName());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUpdateTime());
        }
        // version and operator_type come from primitive getters, so they are bound with bindLong
        // and are never NULL.
        stmt.bindLong(7, value.getVersion());
        stmt.bindLong(8, value.getOperatorType());
      }
    };
    this.__updateAdapterOfGroupMember = new EntityDeletionOrUpdateAdapter<GroupMember>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `bk_group_member` SET `group_id` = ?,`member_id` = ?,`member_icon` = ?,`member_name` = ?,`add_time` = ?,`update_time` = ?,`version` = ?,`operator_type` = ? WHERE `group_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMember value) {
        if (value.getGroupId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupId());
        }
        if (value.getMemberId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMemberId());
        }
        if (value.getMemberIcon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMemberIcon());
        }
        if (value.getMemberName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMemberName());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUpdateTime());
        }
        stmt.bindLong(7, value.getVersion());
        stmt.bindLong(8, value.getOperatorType());
        // Placeholder 9 repeats the group id for the WHERE clause, so the rows changed are chosen
        // by group_id alone, and all eight columns are overwritten from the object.
        if (value.getGroupId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGroupId());
        }
      }
    };
  }

  @Override
  public void insert(GroupMember groupMember) {
    // Room throws here if this is called inside a suspending transaction. If the insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupMember.insert(groupMember);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(GroupMember groupMember) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the object and runs the UPDATE; the changed-row count it yields is dropped,
      // since this method returns void.
      __updateAdapterOfGroupMember.handle(groupMember);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<String> getUserGroupIds(String memberId) {
    // Rows with operator_type 2 are left out. A member with no other rows gets an empty list
    // rather than null, and a null memberId matches nothing because = NULL is never true in SQL.
    final String _sql = "select group_id from bk_group_member where member_id = ? and operator_type != 2";
    // acquire takes a pooled query sized for one argument. It must be released after the cursor is
    // closed, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (memberId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, memberId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list to the number of matching rows, so three rows give capacity three.
      // Column 0 is group_id, the only selected column.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<GroupMember>> getUserGroups(String memberId) {
    // Uses the same filter as getUserGroupIds but selects all columns, which are mapped into full
    // GroupMember objects.
    final String _sql = "select * from bk_group_member where member_id = ? and operator_type != 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (memberId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, memberId);
    }
    // The argument is bound now, but the query only runs when the Single is subscribed, inside
    // call. Each subscription reruns it with the same bound id.
    return RxRoom.createSingle(new Callable<List<GroupMember>>() {
      @Override
      public List<GroupMember> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow
          // throws if a column is missing from the result.
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "member_id");
          final int _cursorIndexOfMemberIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "member_icon");
          final int _cursorIndexOfMemberName = CursorUtil.getColumnIndexOrThrow(_cursor, "member_name");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          final List<GroupMember> _result = new ArrayList<GroupMember>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GroupMember _item;
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final String _tmpMemberId;
            _tmpMemberId = _cursor.getString(_cursorIndexOfMemberId);
            final String _tmpMemberIcon;
            _tmpMemberIcon = _cursor.getString(_cursorIndexOfMemberIcon);
            final String _tmpMemberName;
            _tmpMemberName = _cursor.getString(_cursorIndexOfMemberName);
            final String _tmpAddTime;
            _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            // Constructor arguments go in table column order: group id, member id, icon, name, add
            // time, update time, version, operator type.
            _item = new GroupMember(_tmpGroupId,_tmpMemberId,_tmpMemberIcon,_tmpMemberName,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is released only when this Callable is reclaimed, since later
      // subscriptions still need it; call itself only closes the cursor.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
