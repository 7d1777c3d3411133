/*
 * Stores Image records in the bk_image table and reads them back through Room. The constructor
 * prepares an insert adapter, an update adapter keyed by image_name, and two shared UPDATE
 * statements. Those two statements mark rows with operator_type 2 instead of removing them; the
 * delete methods bind them per call and release them afterwards. Every read filters out
 * operator_type 2, so rows marked by the delete methods stop appearing in getImageByForeignId,
 * queryUploadImage and queryImageByName. Each write runs in its own transaction, and the list
 * insert covers the whole list in one.
 */
package com.belnerel.bk.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belnerel.bk.db.table.Image;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ImageDao_Impl extends ImageDao {
  /**
   * Database shared by all adapters, prepared statements and queries in this class.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR ABORT adapter used by both insert overloads. A conflicting row makes the statement
   * throw instead of replacing data.
   */
  private final EntityInsertionAdapter<Image> __insertionAdapterOfImage;

  /**
   * Update adapter. Its WHERE clause matches on image_name, which is bound again as placeholder 10
   * after the nine SET values.
   */
  private final EntityDeletionOrUpdateAdapter<Image> __updateAdapterOfImage;

  /**
   * Compiled once and reused across calls. Its SQL sets operator_type to 2 on rows for a given
   * foreign_id that are not already 2, stamping update_time and version.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteImageByForeignId;

  /**
   * Same marking SQL as the foreign-id statement, but matched on image_name.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteImageByName;

  public ImageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImage = new EntityInsertionAdapter<Image>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `bk_image` (`image_name`,`foreign_id`,`upload_state`,`user_id`,`group_id`,`add_time`,`update_time`,`version`,`operator_type`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Image value) {
        // Placeholders follow the INSERT column list. Nullable strings bind NULL when absent,
        // while upload_state, version and operator_type come from primitive getters and are bound
        // with bindLong.
        if (value.getImageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getImageName());
        }
        if (value.getForeignId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getForeignId());
        }
        stmt.bindLong(3, value.getUploadState());
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGroupId());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdateTime());
        }
        stmt.bindLong(8, value.getVersion());
        stmt.bindLong(9, value.getOperatorType());
      }
    };
    this.__updateAdapterOfImage = new EntityDeletionOrUpdateAdapter<Image>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `bk_image` SET `image_name` = ?,`foreign_id` = ?,`upload_state` = ?,`user_id` = ?,`group_id` = ?,`add_time` = ?,`update_time` = ?,`version` = ?,`operator_type` = ? WHERE `image_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Image value) {
        if (value.getImageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getImageName());
        }
        if (value.getForeignId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getForeignId());
        }
        stmt.bindLong(3, value.getUploadState());
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGroupId());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdateTime());
        }
        stmt.bindLong(8, value.getVersion());
        stmt.bindLong(9, value.getOperatorType());
        // Placeholder 10 feeds the WHERE image_name = ? clause, so the name in the object both
        // selects the row and is written back unchanged.
        if (value.getImageName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageName());
        }
      }
    };
    this.__preparedStmtOfDeleteImageByForeignId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The operator_type != 2 guard keeps rows already marked from being stamped again with a
        // new update_time and version.
        final String _query = "update bk_image set update_time =?,version = ?,operator_type = 2 where foreign_id =? and operator_type !=2";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteImageByName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update bk_image set update_time =?,version = ?,operator_type = 2 where image_name =? and operator_type !=2";
        return _query;
      }
    };
  }

  @Override
  public void insert(Image image) {
    // Checked before the transaction starts. If the insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfImage.insert(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Image image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for the single object. If no row has that image_name, nothing
      // changes and no error is raised.
      __updateAdapterOfImage.handle(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Binds parameters in SQL order (update_time, version, then foreign_id) and returns the number
   * of rows newly marked. For example, with three rows for one foreign id where one already has
   * operator_type 2, the result is 2, and a second identical call returns 0.
   */
  @Override
  public int deleteImageByForeignId(String foreignId, String updateTime, long version) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteImageByForeignId.acquire();
    int _argIndex = 1;
    if (updateTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, updateTime);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, version);
    _argIndex = 3;
    if (foreignId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, foreignId);
    }
    // The transaction begins after binding. The statement is released in finally, after the
    // transaction ends, so the shared statement is handed back even when execution throws.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteImageByForeignId.release(_stmt);
    }
  }

  /**
   * Same steps as deleteImageByForeignId, keyed on image_name. A name matched by one unmarked row
   * returns 1; a missing or already marked name returns 0.
   */
  @Override
  public int deleteImageByName(String imageName, String updateTime, long version) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteImageByName.acquire();
    int _argIndex = 1;
    if (updateTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, updateTime);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, version);
    _argIndex = 3;
    if (imageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imageName);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteImageByName.release(_stmt);
    }
  }

  @Override
  public Single<List<Image>> getImageByForeignId(String foreignId) {
    // Reads the unmarked images attached to one foreign id, deferred into a Single.
    final String _sql = "select * from bk_image where foreign_id = ? and operator_type != 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (foreignId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, foreignId);
    }
    // The query runs on subscription, not here. The bound statement stays held for re-subscription
    // until the Callable is reclaimed and finalize releases it.
    return RxRoom.createSingle(new Callable<List<Image>>() {
      @Override
      public List<Image> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by column name once per run, so the mapping does not depend on
          // the column order that select * produces.
          final int _cursorIndexOfImageName = CursorUtil.getColumnIndexOrThrow(_cursor, "image_name");
          final int _cursorIndexOfForeignId = CursorUtil.getColumnIndexOrThrow(_cursor, "foreign_id");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          // An empty result yields an empty list, so the Single still succeeds with no images.
          final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Image _item;
            final String _tmpImageName;
            _tmpImageName = _cursor.getString(_cursorIndexOfImageName);
            final String _tmpForeignId;
            _tmpForeignId = _cursor.getString(_cursorIndexOfForeignId);
            final int _tmpUploadState;
            _tmpUploadState = _cursor.getInt(_cursorIndexOfUploadState);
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
            _item = new Image(_tmpImageName,_tmpForeignId,_tmpUploadState,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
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

  @Override
  public List<Image> queryUploadImage(String userId, String groupId) {
    // Selects unmarked images of one user within one group whose upload_state is 0. Binding NULL
    // for a missing user or group matches no rows, because = NULL is never true in SQL.
    final String _sql = "select * from bk_image where user_id = ? and group_id = ? and operator_type != 2 and upload_state = 0";
    // Two arguments: user_id at index 1 and group_id at index 2, matching the placeholder order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // Runs synchronously on the caller's thread, unlike getImageByForeignId. The cursor and the
    // statement are both released in finally.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfImageName = CursorUtil.getColumnIndexOrThrow(_cursor, "image_name");
      final int _cursorIndexOfForeignId = CursorUtil.getColumnIndexOrThrow(_cursor, "foreign_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        final String _tmpImageName;
        _tmpImageName = _cursor.getString(_cursorIndexOfImageName);
        final String _tmpForeignId;
        _tmpForeignId = _cursor.getString(_cursorIndexOfForeignId);
        final int _tmpUploadState;
        _tmpUploadState = _cursor.getInt(_cursorIndexOfUploadState);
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
        // Image constructor arguments follow table order: name, foreign id, upload state, user id,
        // group id, add time, update time, version, operator type.
        _item = new Image(_tmpImageName,_tmpForeignId,_tmpUploadState,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Image queryImageByName(String imageName) {
    // image_name is the key the update adapter matches on; only the first row of the result is
    // mapped.
    final String _sql = "select * from bk_image where image_name = ? and operator_type != 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (imageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfImageName = CursorUtil.getColumnIndexOrThrow(_cursor, "image_name");
      final int _cursorIndexOfForeignId = CursorUtil.getColumnIndexOrThrow(_cursor, "foreign_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      final Image _result;
      // moveToFirst returns false on an empty result, and null is then returned. Callers get null
      // when the name is unknown or already marked with operator_type 2.
      if(_cursor.moveToFirst()) {
        final String _tmpImageName;
        _tmpImageName = _cursor.getString(_cursorIndexOfImageName);
        final String _tmpForeignId;
        _tmpForeignId = _cursor.getString(_cursorIndexOfForeignId);
        final int _tmpUploadState;
        _tmpUploadState = _cursor.getInt(_cursorIndexOfUploadState);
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
        _result = new Image(_tmpImageName,_tmpForeignId,_tmpUploadState,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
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
   * The whole list goes in under one transaction. If any element aborts on a conflict, the
   * exception skips setTransactionSuccessful and rows inserted earlier in the list are rolled
   * back. An empty list commits with no change.
   */
  @Override
  public void insert(List<Image> imageList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfImage.insert(imageList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
