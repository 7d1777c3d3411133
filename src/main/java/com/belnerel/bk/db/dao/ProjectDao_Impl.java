/*
 * Reads and writes rows of the bk_project table through Room, turning each row into a Project
 * built from thirteen columns and back. Writes run inside a database transaction, using either a
 * reusable insert or update adapter or a shared UPDATE statement. Blocking reads query straight
 * away on the calling thread, while reads that return a Single only bind their arguments at call
 * time and run the query on each subscription. Rows whose operator_type is 2 are left out of every
 * read except queryDeleteProjectById, which selects only them, and restore sets such rows back to
 * 1.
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

import com.belnerel.bk.db.table.Project;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProjectDao_Impl extends ProjectDao {
  // Database handle shared by every adapter, statement and query below; all transactions and
  // cursors are opened through it.
  private final RoomDatabase __db;

  // Reusable INSERT statement for Project rows, bound field by field by its bind method.
  private final EntityInsertionAdapter<Project> __insertionAdapterOfProject;

  // Reusable UPDATE statement that rewrites every column of the row whose project_id matches the
  // entity's own id.
  private final EntityDeletionOrUpdateAdapter<Project> __updateAdapterOfProject;

  // Reusable UPDATE statement behind restore; it is acquired and released around each call, so its
  // compiled form can be reused.
  private final SharedSQLiteStatement __preparedStmtOfRestore;

  // Builds the three reusable statements over one database. Each supplies its SQL through
  // createQuery, and the statement is compiled from that text when it is first acquired, not here.
  public ProjectDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProject = new EntityInsertionAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as a repeated key, fail the statement with an
        // exception rather than replace or skip the row; insert then rolls the whole transaction
        // back.
        return "INSERT OR ABORT INTO `bk_project` (`project_id`,`project_name`,`project_state`,`cover`,`memo`,`order_num`,`book_set_id`,`group_id`,`user_id`,`add_time`,`update_time`,`version`,`operator_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the thirteen placeholders in the same order as the column list in the INSERT text,
      // so adding or moving a column means changing both together.
      @Override
      public void bind(SupportSQLiteStatement stmt, Project value) {
        // Object fields that may be null go through bindNull because bindString cannot take a
        // null, so a null Java field is stored as SQL NULL.
        if (value.getProjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProjectId());
        }
        if (value.getProjectName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProjectName());
        }
        // Primitive fields cannot be null and are bound directly; the int values are widened to
        // long by bindLong.
        stmt.bindLong(3, value.getProjectState());
        if (value.getCover() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCover());
        }
        if (value.getMemo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMemo());
        }
        stmt.bindLong(6, value.getOrderNum());
        if (value.getBookSetId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBookSetId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGroupId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUserId());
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
      }
    };
    this.__updateAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        // The WHERE placeholder is the fourteenth slot and takes the same project_id as the first,
        // so the row is found by its current id and that id is written back unchanged.
        return "UPDATE OR ABORT `bk_project` SET `project_id` = ?,`project_name` = ?,`project_state` = ?,`cover` = ?,`memo` = ?,`order_num` = ?,`book_set_id` = ?,`group_id` = ?,`user_id` = ?,`add_time` = ?,`update_time` = ?,`version` = ?,`operator_type` = ? WHERE `project_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Project value) {
        if (value.getProjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProjectId());
        }
        if (value.getProjectName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProjectName());
        }
        stmt.bindLong(3, value.getProjectState());
        if (value.getCover() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCover());
        }
        if (value.getMemo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMemo());
        }
        stmt.bindLong(6, value.getOrderNum());
        if (value.getBookSetId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBookSetId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGroupId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUserId());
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
        // With a null id the WHERE becomes project_id = NULL, which SQL never counts as true, so
        // no row is updated and no error is raised.
        if (value.getProjectId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getProjectId());
        }
      }
    };
    this.__preparedStmtOfRestore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders in order: new version, new update_time, the update_time to match, then
        // group_id. Only rows still at operator_type 2 are touched.
        final String _query = "update bk_project set operator_type = 1, version = ?,update_time = ? where operator_type = 2 and update_time =? and group_id =?";
        return _query;
      }
    };
  }

  // Adds one project in its own transaction; if the insert throws, setTransactionSuccessful is
  // skipped and endTransaction rolls the change back.
  @Override
  public void insert(Project task) {
    // Guards this blocking call against running inside a suspending Room transaction, where it
    // could block the thread that transaction needs.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProject.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites one project matched by project_id; the count of changed rows that handle returns is
  // dropped, so a project that is not in the table is ignored without any signal.
  @Override
  public void update(Project task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfProject.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates each project of the list in one transaction, so either all the row changes are kept
  // or, if one throws, none are. An empty list commits an empty transaction.
  @Override
  public void update(List<Project> tasks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfProject.handleMultiple(tasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Restores rows that have operator_type 2 in the given group whose update_time equals time. Each
  // such row gets operator_type 1, the given version, and updateTime as its new update_time. For
  // example, restore("b", 7, "a", "g") changes every matching row in group "g" with update_time
  // "a" to version 7, update_time "b", operator_type 1. A null time or groupId matches nothing.
  @Override
  public void restore(String updateTime, long version, String time, String groupId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before binding and handed back in the outer finally, even if
    // binding or the update throws, so the next caller can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRestore.acquire();
    try {
      // Arguments are bound in placeholder order, not parameter order: version comes first
      // although it is the second parameter, and updateTime fills the SET slot while time fills
      // the WHERE slot.
      _stmt.bindLong(1, version);
      if (updateTime == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, updateTime);
      }
      if (time == null) {
        _stmt.bindNull(3);
      } else {
        _stmt.bindString(3, time);
      }
      if (groupId == null) {
        _stmt.bindNull(4);
      } else {
        _stmt.bindString(4, groupId);
      }
      // The transaction wraps only the execution, so a failed update rolls back and endTransaction
      // still runs before the statement is released.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfRestore.release(_stmt);
    }
  }

  // Looks up a project by id among rows with operator_type 2 only, and returns null when there is
  // none. Runs on the calling thread.
  @Override
  public Project queryDeleteProjectById(String ProjectId) {
    final String _sql = "select * from bk_project where project_id = ? and operator_type = 2";
    // The query object comes from a shared pool sized for one argument and goes back to the pool
    // in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ProjectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ProjectId);
    }
    __db.assertNotSuspendingTransaction();
    // Opens the cursor at once on the calling thread, with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before any row is read. A missing column
      // throws here instead of giving a wrong field later.
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
      final int _cursorIndexOfProjectState = CursorUtil.getColumnIndexOrThrow(_cursor, "project_state");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
      final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      final Project _result;
      // Only the first matching row is mapped; any further rows with the same id are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpProjectName;
        _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
        final int _tmpProjectState;
        _tmpProjectState = _cursor.getInt(_cursorIndexOfProjectState);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        final String _tmpMemo;
        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
        final int _tmpOrderNum;
        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
        final String _tmpBookSetId;
        _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpAddTime;
        _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        final int _tmpOperatorType;
        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
        // Constructor arguments follow the table's column order, and text columns holding NULL
        // come back as null strings.
        _result = new Project(_tmpProjectId,_tmpProjectName,_tmpProjectState,_tmpCover,_tmpMemo,_tmpOrderNum,_tmpBookSetId,_tmpGroupId,_tmpUserId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to its pool, on both the normal and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  // Lists the projects whose group_id equals the argument, leaving out operator_type 2, sorted by
  // order_num. The argument named userId is matched against group_id, not user_id.
  @Override
  public Single<List<Project>> queryAllProject(String userId) {
    final String _sql = "select * from bk_project where group_id= ? and operator_type != 2 order by order_num";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The query does not run yet. RxRoom.createSingle runs the callable on each subscription, on
    // whatever scheduler the subscriber picks, so the arguments bound above are reused by every
    // run.
    return RxRoom.createSingle(new Callable<List<Project>>() {
      @Override
      public List<Project> call() throws Exception {
        // Runs on the subscriber's thread each time; this path does no suspending-transaction
        // check, unlike the blocking methods.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
          final int _cursorIndexOfProjectState = CursorUtil.getColumnIndexOrThrow(_cursor, "project_state");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
          final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          // The list is sized from the row count up front; an empty result gives an empty list,
          // never null or an error.
          final List<Project> _result = new ArrayList<Project>(_cursor.getCount());
          // moveToNext starts before the first row, so this loop visits every row exactly once in
          // order_num order.
          while(_cursor.moveToNext()) {
            final Project _item;
            final String _tmpProjectId;
            _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            final String _tmpProjectName;
            _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
            final int _tmpProjectState;
            _tmpProjectState = _cursor.getInt(_cursorIndexOfProjectState);
            final String _tmpCover;
            _tmpCover = _cursor.getString(_cursorIndexOfCover);
            final String _tmpMemo;
            _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            final int _tmpOrderNum;
            _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
            final String _tmpBookSetId;
            _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpAddTime;
            _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            _item = new Project(_tmpProjectId,_tmpProjectName,_tmpProjectState,_tmpCover,_tmpMemo,_tmpOrderNum,_tmpBookSetId,_tmpGroupId,_tmpUserId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is returned only when the callable is reclaimed by the garbage collector,
      // so it stays bound and usable for as many subscriptions as the Single gets.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Lists the projects with a given group_id and book_set_id, without operator_type 2, sorted by
  // order_num. A null in either argument matches no rows, because equality with NULL is never
  // true.
  @Override
  public Single<List<Project>> getProjectsInBookSet(String userId, String bookSetId) {
    final String _sql = "select * from bk_project where group_id = ? and book_set_id = ?  and operator_type != 2 order by order_num";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The argument index is set explicitly for each placeholder, so the binding order must match
    // the order of the ? marks in the SQL text.
    _argIndex = 2;
    if (bookSetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookSetId);
    }
    // The query is deferred in the same way as queryAllProject: it runs on each subscription, and
    // the bound query is released only in finalize.
    return RxRoom.createSingle(new Callable<List<Project>>() {
      @Override
      public List<Project> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
          final int _cursorIndexOfProjectState = CursorUtil.getColumnIndexOrThrow(_cursor, "project_state");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
          final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          final List<Project> _result = new ArrayList<Project>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Project _item;
            final String _tmpProjectId;
            _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            final String _tmpProjectName;
            _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
            final int _tmpProjectState;
            _tmpProjectState = _cursor.getInt(_cursorIndexOfProjectState);
            final String _tmpCover;
            _tmpCover = _cursor.getString(_cursorIndexOfCover);
            final String _tmpMemo;
            _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            final int _tmpOrderNum;
            _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
            final String _tmpBookSetId;
            _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpAddTime;
            _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            _item = new Project(_tmpProjectId,_tmpProjectName,_tmpProjectState,_tmpCover,_tmpMemo,_tmpOrderNum,_tmpBookSetId,_tmpGroupId,_tmpUserId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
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

  // Like getProjectsInBookSet but also filters on project_state equal to state. The SQL has no
  // ORDER BY, so callers cannot rely on the order of the list.
  @Override
  public Single<List<Project>> getProjectsWithStatusInBookSet(String userId, String bookSetId,
      int state) {
    final String _sql = "select * from bk_project where group_id = ? and book_set_id = ? and project_state = ? and operator_type != 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (bookSetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookSetId);
    }
    _argIndex = 3;
    // state is a primitive and is bound as a long with no null branch.
    _statement.bindLong(_argIndex, state);
    // An empty match emits an empty list rather than an error, unlike queryForProjectId.
    return RxRoom.createSingle(new Callable<List<Project>>() {
      @Override
      public List<Project> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
          final int _cursorIndexOfProjectState = CursorUtil.getColumnIndexOrThrow(_cursor, "project_state");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
          final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          final List<Project> _result = new ArrayList<Project>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Project _item;
            final String _tmpProjectId;
            _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            final String _tmpProjectName;
            _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
            final int _tmpProjectState;
            _tmpProjectState = _cursor.getInt(_cursorIndexOfProjectState);
            final String _tmpCover;
            _tmpCover = _cursor.getString(_cursorIndexOfCover);
            final String _tmpMemo;
            _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            final int _tmpOrderNum;
            _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
            final String _tmpBookSetId;
            _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpAddTime;
            _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            _item = new Project(_tmpProjectId,_tmpProjectName,_tmpProjectState,_tmpCover,_tmpMemo,_tmpOrderNum,_tmpBookSetId,_tmpGroupId,_tmpUserId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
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

  // Emits the project with the given id unless its operator_type is 2. When no such row exists the
  // Single fails with EmptyResultSetException, because a Single cannot emit null.
  @Override
  public Single<Project> queryForProjectId(String id) {
    final String _sql = "select * from bk_project where project_id = ? and operator_type != 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return RxRoom.createSingle(new Callable<Project>() {
      @Override
      public Project call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
          final int _cursorIndexOfProjectState = CursorUtil.getColumnIndexOrThrow(_cursor, "project_state");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
          final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          final Project _result;
          // Only the first row is used; if there are more rows with the same id, they are ignored.
          if(_cursor.moveToFirst()) {
            final String _tmpProjectId;
            _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            final String _tmpProjectName;
            _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
            final int _tmpProjectState;
            _tmpProjectState = _cursor.getInt(_cursorIndexOfProjectState);
            final String _tmpCover;
            _tmpCover = _cursor.getString(_cursorIndexOfCover);
            final String _tmpMemo;
            _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            final int _tmpOrderNum;
            _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
            final String _tmpBookSetId;
            _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpAddTime;
            _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            _result = new Project(_tmpProjectId,_tmpProjectName,_tmpProjectState,_tmpCover,_tmpMemo,_tmpOrderNum,_tmpBookSetId,_tmpGroupId,_tmpUserId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
          } else {
            _result = null;
          }
          // Turning a missing row into an exception sends it to the subscriber's error path. The
          // message includes the SQL text but not the id that was bound.
          if (_result == null) {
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

  // Finds a project in the same group and book set that has the given name but a different id, and
  // returns null when none exists. This lets a caller check for a duplicate name while leaving the
  // project being edited out.
  @Override
  public Project querySameNameProject(String userId, String bookSetId, String projectId,
      String name) {
    // project_id != ? leaves out the project itself. If projectId is null, that comparison is
    // never true, so no row matches and the result is null, even when a project with that name
    // exists.
    final String _sql = "select * from bk_project where group_id = ? and book_set_id =? and project_id != ? and project_name =? and operator_type != 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (bookSetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookSetId);
    }
    _argIndex = 3;
    // projectId and name follow the same null rule: a null is bound as SQL NULL, and no row can
    // match it.
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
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
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
      final int _cursorIndexOfProjectState = CursorUtil.getColumnIndexOrThrow(_cursor, "project_state");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
      final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      final Project _result;
      if(_cursor.moveToFirst()) {
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpProjectName;
        _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
        final int _tmpProjectState;
        _tmpProjectState = _cursor.getInt(_cursorIndexOfProjectState);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        final String _tmpMemo;
        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
        final int _tmpOrderNum;
        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
        final String _tmpBookSetId;
        _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpAddTime;
        _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        final int _tmpOperatorType;
        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
        _result = new Project(_tmpProjectId,_tmpProjectName,_tmpProjectState,_tmpCover,_tmpMemo,_tmpOrderNum,_tmpBookSetId,_tmpGroupId,_tmpUserId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
      } else {
        _result = null;
      }
      // Only the first clash is returned; which one comes first is not defined, because the SQL
      // has no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the largest order_num among the group's projects, leaving out operator_type 2. It runs
  // on the calling thread, and the argument named userId is matched against group_id.
  @Override
  public int getMaxOrder(String userId) {
    // An aggregate with no GROUP BY always yields exactly one row, so when no project matches,
    // that row holds NULL rather than the cursor being empty.
    final String _sql = "select max(order_num) from bk_project where group_id = ? and operator_type != 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The single result column is read by position 0, since max(...) has no named column to look
      // up.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // Reached only if the cursor has no row at all. A group with no projects instead lands in
        // the branch above, where the value read is the NULL from max.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
