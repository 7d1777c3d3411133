/*
 * Stores and reads rows of the bk_group_member_new table through Room on a SQLite database. Writes
 * go through two statement adapters built once in the constructor. Each adapter binds the ten
 * fields of a GroupMemberNew in the column order of its SQL, and insert and update each wrap one
 * statement in their own transaction. Reads acquire a pooled query, bind the ids, run it without
 * copying the cursor, and map each row into a new object by column index. The cursor is closed and
 * the query released in a finally block. Three of the four reads skip rows whose operator_type is
 * 2.
 */
package com.belnerel.bk.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import com.belnerel.bk.bean.db.GroupMemberItem;
import com.belnerel.bk.db.table.GroupMemberNew;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The database handle and both adapters are final and set in the constructor, so one instance
 * serves every call against the same RoomDatabase.
 */
public final class GroupMemberNewDao_Impl extends GroupMemberNewDao {
  /**
   * Database that every query and transaction runs on; it is also handed to both adapters, which
   * prepare their statements against it.
   */
  private final RoomDatabase __db;

  /**
   * Adapter that holds the INSERT statement built from createQuery below and reuses it across
   * calls.
   */
  private final EntityInsertionAdapter<GroupMemberNew> __insertionAdapterOfGroupMemberNew;

  /**
   * Adapter that holds the UPDATE statement whose row is chosen by group_member_id; handle binds
   * one entity and runs it.
   */
  private final EntityDeletionOrUpdateAdapter<GroupMemberNew> __updateAdapterOfGroupMemberNew;

  /**
   * Both adapters are tied to the same database passed in here, so inserts, updates and reads all
   * see the same data.
   */
  public GroupMemberNewDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupMemberNew = new EntityInsertionAdapter<GroupMemberNew>(__db) {
      @Override
      public String createQuery() {
        // ABORT means a constraint violation, such as a duplicate unique value, fails this
        // statement with an exception. Because insert then never reaches setTransactionSuccessful,
        // nothing from that call is kept.
        return "INSERT OR ABORT INTO `bk_group_member_new` (`group_member_id`,`group_id`,`member_id`,`member_icon`,`member_name`,`has_bk_authority`,`add_time`,`update_time`,`version`,`operator_type`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMemberNew value) {
        // Each placeholder number must match the position of its column in the INSERT list above.
        // A null string is bound as SQL NULL rather than skipped, so a field left unset is stored
        // as NULL.
        if (value.getGroupMemberId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupMemberId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupId());
        }
        if (value.getMemberId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMemberId());
        }
        if (value.getMemberIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMemberIcon());
        }
        if (value.getMemberName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMemberName());
        }
        // Non-string fields are bound with bindLong and no null check, so these three columns
        // always receive a number from this adapter.
        stmt.bindLong(6, value.getHasBkAuthority());
        if (value.getAddTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUpdateTime());
        }
        stmt.bindLong(9, value.getVersion());
        stmt.bindLong(10, value.getOperatorType());
      }
    };
    this.__updateAdapterOfGroupMemberNew = new EntityDeletionOrUpdateAdapter<GroupMemberNew>(__db) {
      @Override
      public String createQuery() {
        // The SET list writes all ten columns, including group_member_id itself, and the eleventh
        // placeholder selects the row. Both values come from getGroupMemberId, so the id is
        // rewritten with its own value. If no row has that id, the statement changes nothing and
        // raises no error.
        return "UPDATE OR ABORT `bk_group_member_new` SET `group_member_id` = ?,`group_id` = ?,`member_id` = ?,`member_icon` = ?,`member_name` = ?,`has_bk_authority` = ?,`add_time` = ?,`update_time` = ?,`version` = ?,`operator_type` = ? WHERE `group_member_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMemberNew value) {
        if (value.getGroupMemberId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupMemberId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupId());
        }
        if (value.getMemberId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMemberId());
        }
        if (value.getMemberIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMemberIcon());
        }
        if (value.getMemberName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMemberName());
        }
        stmt.bindLong(6, value.getHasBkAuthority());
        if (value.getAddTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUpdateTime());
        }
        stmt.bindLong(9, value.getVersion());
        stmt.bindLong(10, value.getOperatorType());
        // Placeholder 11 feeds the WHERE clause. With a null id this binds NULL, and
        // group_member_id = NULL is never true in SQL, so the update then matches no row.
        if (value.getGroupMemberId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGroupMemberId());
        }
      }
    };
  }

  /**
   * Inserts one entity inside its own transaction. setTransactionSuccessful runs only after the
   * insert returns, so if the insert throws, endTransaction in finally rolls it back. When called
   * inside an outer transaction this one nests, and the outer one decides the final commit.
   */
  @Override
  public void insert(GroupMemberNew groupMemberNew) {
    // Room's check against this blocking call being made within a suspending transaction; it
    // throws rather than let the call run in that context.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupMemberNew.insert(groupMemberNew);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Follows the same transaction pattern as insert. handle returns the number of changed rows,
   * which is dropped here, so the caller cannot tell whether any row matched.
   */
  @Override
  public void update(GroupMemberNew groupMemberNew) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGroupMemberNew.handle(groupMemberNew);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the first row for the group and member whose operator_type is not 2, or null when none
   * match. There is no ORDER BY, so when several rows match, SQLite decides which comes first. A
   * null argument is bound as NULL, and group_id = NULL is never true, so the result is then null.
   * Rows with a NULL operator_type are also left out, because NULL != 2 is not true in SQL.
   */
  @Override
  public GroupMemberNew getGroupMember(String groupId, String memberId) {
    final String _sql = "select * from bk_group_member_new where group_id = ? and member_id = ? and operator_type !=  2 ";
    // Takes a statement from Room's shared pool, sized for two arguments to match the two
    // placeholders. It must be released after the cursor closes, which the finally block does even
    // when mapping throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    if (memberId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, memberId);
    }
    __db.assertNotSuspendingTransaction();
    // false keeps the live cursor instead of copying it into memory, and null means the query gets
    // no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before any row is read. A missing column throws
      // here, but select * returns every column of the table.
      final int _cursorIndexOfGroupMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_member_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "member_id");
      final int _cursorIndexOfMemberIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "member_icon");
      final int _cursorIndexOfMemberName = CursorUtil.getColumnIndexOrThrow(_cursor, "member_name");
      final int _cursorIndexOfHasBkAuthority = CursorUtil.getColumnIndexOrThrow(_cursor, "has_bk_authority");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      final GroupMemberNew _result;
      // Only the first row is mapped; any further matches are ignored.
      if(_cursor.moveToFirst()) {
        _result = new GroupMemberNew();
        final String _tmpGroupMemberId;
        if (_cursor.isNull(_cursorIndexOfGroupMemberId)) {
          _tmpGroupMemberId = null;
        } else {
          _tmpGroupMemberId = _cursor.getString(_cursorIndexOfGroupMemberId);
        }
        _result.setGroupMemberId(_tmpGroupMemberId);
        final String _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        _result.setGroupId(_tmpGroupId);
        final String _tmpMemberId;
        if (_cursor.isNull(_cursorIndexOfMemberId)) {
          _tmpMemberId = null;
        } else {
          _tmpMemberId = _cursor.getString(_cursorIndexOfMemberId);
        }
        _result.setMemberId(_tmpMemberId);
        final String _tmpMemberIcon;
        if (_cursor.isNull(_cursorIndexOfMemberIcon)) {
          _tmpMemberIcon = null;
        } else {
          _tmpMemberIcon = _cursor.getString(_cursorIndexOfMemberIcon);
        }
        _result.setMemberIcon(_tmpMemberIcon);
        final String _tmpMemberName;
        if (_cursor.isNull(_cursorIndexOfMemberName)) {
          _tmpMemberName = null;
        } else {
          _tmpMemberName = _cursor.getString(_cursorIndexOfMemberName);
        }
        _result.setMemberName(_tmpMemberName);
        final int _tmpHasBkAuthority;
        // Integer and long columns are read without an isNull check, unlike the string columns, so
        // no null value can reach these primitive fields of the entity.
        _tmpHasBkAuthority = _cursor.getInt(_cursorIndexOfHasBkAuthority);
        _result.setHasBkAuthority(_tmpHasBkAuthority);
        final String _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
        }
        _result.setAddTime(_tmpAddTime);
        final String _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        _result.setUpdateTime(_tmpUpdateTime);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final int _tmpOperatorType;
        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
        _result.setOperatorType(_tmpOperatorType);
      } else {
        // No matching row gives null rather than an empty object, so callers must check for it.
        _result = null;
      }
      // The return value is fully built before finally runs, so closing the cursor cannot affect
      // the returned object.
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, so a pooled statement is
      // never reused while a cursor still reads from it.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row of the group with no filter on operator_type, so rows whose operator_type is
   * 2 are included, in whatever order SQLite returns them. An empty list, never null, comes back
   * when nothing matches, and that includes a null groupId.
   */
  @Override
  public List<GroupMemberNew> getCurrGroupMembersIgnoreDelete(String groupId) {
    final String _sql = "select * from bk_group_member_new where group_id = ? ";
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
      final int _cursorIndexOfGroupMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_member_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "member_id");
      final int _cursorIndexOfMemberIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "member_icon");
      final int _cursorIndexOfMemberName = CursorUtil.getColumnIndexOrThrow(_cursor, "member_name");
      final int _cursorIndexOfHasBkAuthority = CursorUtil.getColumnIndexOrThrow(_cursor, "has_bk_authority");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      // getCount sizes the list up front; for example, 12 matching rows give a capacity of 12, so
      // adding them never grows the backing array.
      final List<GroupMemberNew> _result = new ArrayList<GroupMemberNew>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop ends after the last row; an empty result skips the loop entirely.
      while(_cursor.moveToNext()) {
        final GroupMemberNew _item;
        _item = new GroupMemberNew();
        final String _tmpGroupMemberId;
        if (_cursor.isNull(_cursorIndexOfGroupMemberId)) {
          _tmpGroupMemberId = null;
        } else {
          _tmpGroupMemberId = _cursor.getString(_cursorIndexOfGroupMemberId);
        }
        _item.setGroupMemberId(_tmpGroupMemberId);
        final String _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        _item.setGroupId(_tmpGroupId);
        final String _tmpMemberId;
        if (_cursor.isNull(_cursorIndexOfMemberId)) {
          _tmpMemberId = null;
        } else {
          _tmpMemberId = _cursor.getString(_cursorIndexOfMemberId);
        }
        _item.setMemberId(_tmpMemberId);
        final String _tmpMemberIcon;
        if (_cursor.isNull(_cursorIndexOfMemberIcon)) {
          _tmpMemberIcon = null;
        } else {
          _tmpMemberIcon = _cursor.getString(_cursorIndexOfMemberIcon);
        }
        _item.setMemberIcon(_tmpMemberIcon);
        final String _tmpMemberName;
        if (_cursor.isNull(_cursorIndexOfMemberName)) {
          _tmpMemberName = null;
        } else {
          _tmpMemberName = _cursor.getString(_cursorIndexOfMemberName);
        }
        _item.setMemberName(_tmpMemberName);
        final int _tmpHasBkAuthority;
        _tmpHasBkAuthority = _cursor.getInt(_cursorIndexOfHasBkAuthority);
        _item.setHasBkAuthority(_tmpHasBkAuthority);
        final String _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
        }
        _item.setAddTime(_tmpAddTime);
        final String _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final int _tmpOperatorType;
        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
        _item.setOperatorType(_tmpOperatorType);
        _result.add(_item);
      }
      // The list is a new ArrayList that belongs to the caller; at this point the cursor has
      // already been fully read.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same SQL as getGroupMember, with the same bindings and the same mapping. For the same
   * arguments both therefore return equal content: the first matching row with operator_type not
   * 2, or null.
   */
  @Override
  public GroupMemberNew getCurrGroupMember(String groupId, String memberId) {
    final String _sql = "select * from bk_group_member_new where group_id = ? and member_id = ? and operator_type !=  2 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    if (memberId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, memberId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGroupMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_member_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "member_id");
      final int _cursorIndexOfMemberIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "member_icon");
      final int _cursorIndexOfMemberName = CursorUtil.getColumnIndexOrThrow(_cursor, "member_name");
      final int _cursorIndexOfHasBkAuthority = CursorUtil.getColumnIndexOrThrow(_cursor, "has_bk_authority");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      final GroupMemberNew _result;
      if(_cursor.moveToFirst()) {
        _result = new GroupMemberNew();
        final String _tmpGroupMemberId;
        if (_cursor.isNull(_cursorIndexOfGroupMemberId)) {
          _tmpGroupMemberId = null;
        } else {
          _tmpGroupMemberId = _cursor.getString(_cursorIndexOfGroupMemberId);
        }
        _result.setGroupMemberId(_tmpGroupMemberId);
        final String _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        _result.setGroupId(_tmpGroupId);
        final String _tmpMemberId;
        if (_cursor.isNull(_cursorIndexOfMemberId)) {
          _tmpMemberId = null;
        } else {
          _tmpMemberId = _cursor.getString(_cursorIndexOfMemberId);
        }
        _result.setMemberId(_tmpMemberId);
        final String _tmpMemberIcon;
        if (_cursor.isNull(_cursorIndexOfMemberIcon)) {
          _tmpMemberIcon = null;
        } else {
          _tmpMemberIcon = _cursor.getString(_cursorIndexOfMemberIcon);
        }
        _result.setMemberIcon(_tmpMemberIcon);
        final String _tmpMemberName;
        if (_cursor.isNull(_cursorIndexOfMemberName)) {
          _tmpMemberName = null;
        } else {
          _tmpMemberName = _cursor.getString(_cursorIndexOfMemberName);
        }
        _result.setMemberName(_tmpMemberName);
        final int _tmpHasBkAuthority;
        _tmpHasBkAuthority = _cursor.getInt(_cursorIndexOfHasBkAuthority);
        _result.setHasBkAuthority(_tmpHasBkAuthority);
        final String _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
        }
        _result.setAddTime(_tmpAddTime);
        final String _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        _result.setUpdateTime(_tmpUpdateTime);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final int _tmpOperatorType;
        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
        _result.setOperatorType(_tmpOperatorType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a lighter view of the group: only five columns, mapped into GroupMemberItem objects.
   * Rows with operator_type 2 are excluded and the rest are sorted by add_time ascending, with
   * SQLite placing rows whose add_time is NULL first. A null groupId matches nothing and gives an
   * empty list.
   */
  @Override
  public List<GroupMemberItem> getGroupMemberList(String groupId) {
    // The newlines and indentation inside the query text are plain whitespace to SQLite and do not
    // change the query.
    final String _sql = "select group_id,member_id,member_name,member_icon,has_bk_authority from bk_group_member_new \n"
            + "        where group_id = ? and operator_type != 2\n"
            + "        order by add_time\n"
            + "        ";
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
      // Only the five selected columns are looked up. Asking the cursor for any other column here,
      // such as version, would throw, because the SELECT does not return it.
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "member_id");
      final int _cursorIndexOfMemberName = CursorUtil.getColumnIndexOrThrow(_cursor, "member_name");
      final int _cursorIndexOfMemberIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "member_icon");
      final int _cursorIndexOfHasBkAuthority = CursorUtil.getColumnIndexOrThrow(_cursor, "has_bk_authority");
      final List<GroupMemberItem> _result = new ArrayList<GroupMemberItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupMemberItem _item;
        _item = new GroupMemberItem();
        final String _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        _item.setGroupId(_tmpGroupId);
        final String _tmpMemberId;
        if (_cursor.isNull(_cursorIndexOfMemberId)) {
          _tmpMemberId = null;
        } else {
          _tmpMemberId = _cursor.getString(_cursorIndexOfMemberId);
        }
        _item.setMemberId(_tmpMemberId);
        final String _tmpMemberName;
        if (_cursor.isNull(_cursorIndexOfMemberName)) {
          _tmpMemberName = null;
        } else {
          _tmpMemberName = _cursor.getString(_cursorIndexOfMemberName);
        }
        _item.setMemberName(_tmpMemberName);
        final String _tmpMemberIcon;
        if (_cursor.isNull(_cursorIndexOfMemberIcon)) {
          _tmpMemberIcon = null;
        } else {
          _tmpMemberIcon = _cursor.getString(_cursorIndexOfMemberIcon);
        }
        _item.setMemberIcon(_tmpMemberIcon);
        final int _tmpHasBkAuthority;
        // has_bk_authority is read with getInt and no null check, as in the full-row reads above.
        _tmpHasBkAuthority = _cursor.getInt(_cursorIndexOfHasBkAuthority);
        _item.setHasBkAuthority(_tmpHasBkAuthority);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the type converters this DAO depends on. The list is empty because every column here is
   * read straight from the cursor as a String, an int or a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
