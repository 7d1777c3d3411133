/*
 * Stores and reads loan records in a Room database, and reads the trade rows tied to a loan.
 * Writes go through the two adapters built in the constructor; insert and update each wrap one
 * adapter call in a transaction on the shared __db. Each read binds its arguments into a pooled
 * RoomSQLiteQuery and runs it through DBUtil.query. It looks up every column index by name once
 * per call, then copies each cursor row into a Loan, LoanData, Trade or TradeItemData. Six of the
 * seven reads are deferred into an RxJava Single and run only when subscribed; queryLoanData runs
 * at once on the calling thread.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belnerel.bk.bean.db.LoanData;
import com.belnerel.bk.bean.db.TradeItemData;
import com.belnerel.bk.db.table.Loan;
import com.belnerel.bk.db.table.Trade;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete LoanDao whose state is only the database handle and two statement adapters. All three
 * are final and set once in the constructor, so every call on one instance reuses the same
 * adapters and the same database. The class holds no other mutable fields; each query method keeps
 * its cursor and statement local to the call or to the Single it returns.
 */
public final class LoanDao_Impl extends LoanDao {
  /**
   * The database every write transaction and every query in this class runs against. insert and
   * update open and close their transactions on it, and DBUtil.query reads through it, so all
   * methods share its connection pool and transaction state.
   */
  private final RoomDatabase __db;
  /**
   * Holds the INSERT statement for bk_loan and binds one Loan into it per insert. The adapter
   * prepares the SQL from createQuery and reuses the compiled statement across calls, so bind must
   * fully overwrite every slot each time.
   */
  private final EntityInsertionAdapter<Loan> __insertionAdapter;
  /**
   * Holds the UPDATE statement for bk_loan; handle binds one Loan and runs the statement. Used
   * only by update.
   */
  private final EntityDeletionOrUpdateAdapter<Loan> __updateAdapter;
  /**
   * Both adapters are built here from the same database, so they exist before any insert or update
   * call and never need a null check.
   */
  public LoanDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insert adapter pairs createQuery with bind. The nth column in the INSERT column list
    // receives whatever bind puts in slot n, so both must change together.
    this.__insertionAdapter = new EntityInsertionAdapter<Loan>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as a repeated value in a unique column, stop
        // this statement and raise an exception, which insert then propagates. The 19 placeholders
        // match the 19 listed columns one-to-one, starting with loan_id at slot 1 and ending with
        // operator_type at slot 19.
        return "INSERT OR ABORT INTO `bk_loan` (`loan_id`,`trader_id`,`money`,`account_id`,`type`,`start_time`,`time`,`time_type`,`end_time`,`state`,`memo`,`rate`,`rate_type`,`user_id`,`group_id`,`add_time`,`update_time`,`version`,`operator_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills all 19 slots in column order on every call, which matters because the compiled
      // statement is reused. Reference values are checked and bound as SQL NULL when absent;
      // money, type, state, version and operatorType are bound with no null check.
      @Override
      public void bind(SupportSQLiteStatement stmt, Loan value) {
        // Slot 1 is loan_id, the same key that update later matches in its WHERE clause.
        if (value.getLoanId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLoanId());
        }
        if (value.getTraderId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTraderId());
        }
        // Money goes in as a double, so SQLite stores it as a floating value rather than as text
        // or scaled integers.
        stmt.bindDouble(3, value.getMoney());
        if (value.getAccountId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAccountId());
        }
        // Type is bound directly as a long; the three list queries filter on this value, so the
        // number written here decides which list a loan shows up in.
        stmt.bindLong(5, value.getType());
        // Start time is written as text. queryAllBadFinishLoanData and queryLoanData sort on this
        // column.
        if (value.getStartTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStartTime());
        }
        // Time is a nullable number: absence binds NULL and presence binds a long. This keeps "no
        // value" apart from 0 when the row is read back into an Integer.
        if (value.getTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getTime());
        }
        // Time type follows the same nullable-number pattern as time: NULL when absent, otherwise
        // a long.
        if (value.getTimeType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getTimeType());
        }
        // End time is stored as text, the same way as start time.
        if (value.getEndTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEndTime());
        }
        // State is bound with no null check; the reads pick rows by state 0, 1 or 2, so this value
        // decides which of the three loan lists returns the loan.
        stmt.bindLong(10, value.getState());
        if (value.getMemo() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMemo());
        }
        // Rate is stored as text, not as a number, while rateType in the next slot is a nullable
        // integer.
        if (value.getRate() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRate());
        }
        if (value.getRateType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getRateType());
        }
        // The user and group ids are nullable text. The list queries match group_id exactly, and a
        // NULL group_id never equals a bound argument, so such a row appears in none of those
        // lists.
        if (value.getUserId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGroupId());
        }
        // Add time is text. The three list queries order by it in descending order, so its text
        // format sets the order users see.
        if (value.getAddTime() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUpdateTime());
        }
        // Version and operator type close the list at slots 18 and 19 with no null checks. Every
        // read skips rows whose operator_type is 2, so the value written here can hide a loan from
        // all of them.
        stmt.bindLong(18, value.getVersion());
        stmt.bindLong(19, value.getOperatorType());
      }
    };
    // The update adapter uses the same 19 column slots as the insert adapter, plus one extra slot
    // for the WHERE key. handle binds a Loan and executes the statement.
    this.__updateAdapter = new EntityDeletionOrUpdateAdapter<Loan>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict raise an exception, the same as on insert. The row
        // is chosen by loan_id in slot 20. If no row has that id, the statement changes nothing
        // and raises nothing. Slot 1 sets loan_id from the same getter as slot 20, so an update
        // rewrites the id to the value it matched and cannot move a row to a new id.
        return "UPDATE OR ABORT `bk_loan` SET `loan_id` = ?,`trader_id` = ?,`money` = ?,`account_id` = ?,`type` = ?,`start_time` = ?,`time` = ?,`time_type` = ?,`end_time` = ?,`state` = ?,`memo` = ?,`rate` = ?,`rate_type` = ?,`user_id` = ?,`group_id` = ?,`add_time` = ?,`update_time` = ?,`version` = ?,`operator_type` = ? WHERE `loan_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Loan value) {
        // Slots 1 to 19 repeat the insert binding exactly. A column added to one of the two bind
        // methods must be added to both, at the same position.
        if (value.getLoanId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLoanId());
        }
        if (value.getTraderId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTraderId());
        }
        // Money is bound as a double here as well, with no null check.
        stmt.bindDouble(3, value.getMoney());
        if (value.getAccountId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAccountId());
        }
        stmt.bindLong(5, value.getType());
        if (value.getStartTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStartTime());
        }
        if (value.getTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getTime());
        }
        if (value.getTimeType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getTimeType());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEndTime());
        }
        // State is bound directly here too; setting it moves the loan between the unfinished (0),
        // finished (1) and state 2 lists.
        stmt.bindLong(10, value.getState());
        if (value.getMemo() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMemo());
        }
        if (value.getRate() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRate());
        }
        if (value.getRateType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getRateType());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGroupId());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUpdateTime());
        }
        // Version and operator type sit at slots 18 and 19, just before the extra WHERE slot.
        stmt.bindLong(18, value.getVersion());
        stmt.bindLong(19, value.getOperatorType());
        // Slot 20 is the WHERE key. If getLoanId is null, NULL is bound, and in SQL `loan_id =
        // NULL` is never true, so no row is updated.
        if (value.getLoanId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getLoanId());
        }
      }
    };
  }

  /**
   * Writes one new loan row inside its own transaction, so the row is either fully written or not
   * written at all.
   */
  @Override
  public void insert(final Loan loan) {
    // Room's check that this blocking call is not made from inside a suspending transaction; if it
    // is, Room throws before any work starts.
    __db.assertNotSuspendingTransaction();
    // The transaction opens before the adapter runs, so the finally block below always has one to
    // close.
    __db.beginTransaction();
    try {
      // Binds the loan into the reused INSERT statement and runs it. An OR ABORT conflict throws
      // here and skips the success mark on the next line.
      __insertionAdapter.insert(loan);
      // Marks the transaction to commit. This is reached only when the insert did not throw.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success or on exception. It commits when the transaction was marked successful;
      // otherwise it rolls back, so a failed insert leaves no partial row.
      __db.endTransaction();
    }
  }

  /**
   * Rewrites every column of the row whose loan_id equals loan.getLoanId(), inside its own
   * transaction.
   */
  @Override
  public void update(final Loan loan) {
    // Same suspending-transaction check as in insert, done before any work.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows changed, but the count is dropped here. A caller therefore
      // cannot tell "no row had this id" apart from a successful update.
      __updateAdapter.handle(loan);
      // Reached only if handle did not throw, so a constraint abort leads to a rollback in the
      // finally block.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the loans of one group and one type whose state is 0, each joined with its account
   * name and trader name. The list is newest add_time first. The query runs on subscription, not
   * on this call.
   */
  @Override
  public Single<List<LoanData>> queryAllUnFinishLoanData(final String groupId, final int type) {
    // The LEFT JOIN keeps a loan whose account_id has no bk_account row and sets account_name to
    // NULL. The INNER JOIN drops a loan whose trader_id has no bk_trader row, so such a loan never
    // appears in this list. Rows with operator_type 2 are excluded. Aliasing the two name columns
    // keeps them from clashing with each other and with lo.*.
    final String _sql = "select lo.*,a.name as account_name,t.name as trader_name\n                    from bk_loan as lo \n                    left join bk_account as a on lo.account_id = a.account_id\n                    inner join bk_trader as t on lo.trader_id = t.trader_id\n                    where lo.group_id = ? and lo.type = ? and lo.state = 0 and lo.operator_type != 2\n                    order by lo.add_time desc\n    ";
    // Takes a query from Room's shared pool with room for two arguments. The statement is handed
    // back to the pool only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Argument slots are 1-based and follow the order of the ? marks: slot 1 is lo.group_id and
    // slot 2 is lo.type.
    int _argIndex = 1;
    // A null groupId binds SQL NULL. Since `group_id = NULL` is never true, that call emits an
    // empty list rather than loans with no group.
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    // type is an int widened to a long for binding. For example, a call with type 1 matches only
    // rows whose lo.type is 1.
    _statement.bindLong(_argIndex, type);
    // createSingle defers the Callable until subscription and sends any exception thrown inside it
    // to the subscriber's onError. Each subscription runs the query again with the arguments
    // already bound.
    return RxRoom.createSingle(new Callable<List<LoanData>>() {
      @Override
      public List<LoanData> call() throws Exception {
        // Runs the bound query on __db. false asks for the live cursor without copying it, and
        // null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each index is looked up by column name once, before the loop, so the loop reads by
          // position. If a named column is missing from the result, getColumnIndexOrThrow throws
          // and the Single fails.
          final int _cursorIndexOfLoanId = CursorUtil.getColumnIndexOrThrow(_cursor, "loan_id");
          final int _cursorIndexOfTraderId = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_id");
          final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfTimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "time_type");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "rate");
          final int _cursorIndexOfRateType = CursorUtil.getColumnIndexOrThrow(_cursor, "rate_type");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          // account_name and trader_name come from the join aliases in the SELECT. They are the
          // only two columns here that are not in bk_loan.
          final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
          final int _cursorIndexOfTraderName = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_name");
          // The list is sized to the cursor's row count up front, so adding rows never makes it
          // grow.
          final List<LoanData> _result = new ArrayList<LoanData>(_cursor.getCount());
          // moveToNext returns false at once on an empty cursor, so no matching loans yields an
          // empty list, not an error.
          while (_cursor.moveToNext()) {
            final LoanData _item;
            final String _tmpLoanId;
            // Every nullable text column is checked with isNull first, so SQL NULL becomes Java
            // null instead of whatever getString would return for it.
            if (_cursor.isNull(_cursorIndexOfLoanId)) {
              _tmpLoanId = null;
            } else {
              _tmpLoanId = _cursor.getString(_cursorIndexOfLoanId);
            }
            final String _tmpTraderId;
            if (_cursor.isNull(_cursorIndexOfTraderId)) {
              _tmpTraderId = null;
            } else {
              _tmpTraderId = _cursor.getString(_cursorIndexOfTraderId);
            }
            final double _tmpMoney;
            // Money, type, state, version and operator_type are read with no isNull check, into
            // primitives.
            _tmpMoney = _cursor.getDouble(_cursorIndexOfMoney);
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            }
            // Time is read into an Integer behind an isNull check, keeping NULL distinct from 0 as
            // it was when bound.
            final Integer _tmpTime;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmpTime = null;
            } else {
              _tmpTime = _cursor.getInt(_cursorIndexOfTime);
            }
            final Integer _tmpTimeType;
            if (_cursor.isNull(_cursorIndexOfTimeType)) {
              _tmpTimeType = null;
            } else {
              _tmpTimeType = _cursor.getInt(_cursorIndexOfTimeType);
            }
            final String _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
            }
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final String _tmpMemo;
            if (_cursor.isNull(_cursorIndexOfMemo)) {
              _tmpMemo = null;
            } else {
              _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            }
            final String _tmpRate;
            if (_cursor.isNull(_cursorIndexOfRate)) {
              _tmpRate = null;
            } else {
              _tmpRate = _cursor.getString(_cursorIndexOfRate);
            }
            final Integer _tmpRateType;
            if (_cursor.isNull(_cursorIndexOfRateType)) {
              _tmpRateType = null;
            } else {
              _tmpRateType = _cursor.getInt(_cursorIndexOfRateType);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpGroupId;
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _tmpGroupId = null;
            } else {
              _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            }
            final String _tmpAddTime;
            if (_cursor.isNull(_cursorIndexOfAddTime)) {
              _tmpAddTime = null;
            } else {
              _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            }
            final String _tmpUpdateTime;
            if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
              _tmpUpdateTime = null;
            } else {
              _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            }
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            final String _tmpAccountName;
            if (_cursor.isNull(_cursorIndexOfAccountName)) {
              _tmpAccountName = null;
            } else {
              _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
            }
            final String _tmpTraderName;
            if (_cursor.isNull(_cursorIndexOfTraderName)) {
              _tmpTraderName = null;
            } else {
              _tmpTraderName = _cursor.getString(_cursorIndexOfTraderName);
            }
            // The 21 values are passed by position. Their order must match LoanData's constructor:
            // the 19 bk_loan columns in table order, then account_name and trader_name.
            _item = new LoanData(_tmpLoanId,_tmpTraderId,_tmpMoney,_tmpAccountId,_tmpType,_tmpStartTime,_tmpTime,_tmpTimeType,_tmpEndTime,_tmpState,_tmpMemo,_tmpRate,_tmpRateType,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType,_tmpAccountName,_tmpTraderName);
            _result.add(_item);
          }
          // The list is returned to the Single as its success value; the cursor is closed on the
          // way out by the finally block.
          return _result;
        } finally {
          // The finally block closes the cursor whether mapping succeeds or throws, freeing its
          // window before the Single delivers.
          _cursor.close();
        }
      }

      // Releasing the statement when the Callable is garbage-collected, and not at the end of
      // call(), keeps the bound query valid for each resubscription. Once released, the pool may
      // rebind the same object for another query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same query and mapping as queryAllUnFinishLoanData, but it selects loans whose state is 1.
   */
  @Override
  public Single<List<LoanData>> queryAllFinishLoanData(final String groupId, final int type) {
    // This SQL differs from the state 0 query only in `lo.state = 1`. Join rules, operator_type
    // exclusion and add_time ordering are the same.
    final String _sql = "select lo.*,a.name as account_name,t.name as trader_name\n                    from bk_loan as lo \n                    left join bk_account as a on lo.account_id = a.account_id\n                    inner join bk_trader as t on lo.trader_id = t.trader_id\n                    where lo.group_id = ? and lo.type = ? and lo.state = 1 and lo.operator_type != 2\n                    order by lo.add_time desc\n    ";
    // Again two argument slots: group_id at slot 1, then type at slot 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    // Deferred in the same way: nothing runs until subscription, and errors reach onError.
    return RxRoom.createSingle(new Callable<List<LoanData>>() {
      @Override
      public List<LoanData> call() throws Exception {
        // Same cursor call as the other list queries: live cursor, no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLoanId = CursorUtil.getColumnIndexOrThrow(_cursor, "loan_id");
          final int _cursorIndexOfTraderId = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_id");
          final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfTimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "time_type");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "rate");
          final int _cursorIndexOfRateType = CursorUtil.getColumnIndexOrThrow(_cursor, "rate_type");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
          final int _cursorIndexOfTraderName = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_name");
          // The list is pre-sized from the cursor row count; with no rows it is returned empty.
          final List<LoanData> _result = new ArrayList<LoanData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LoanData _item;
            final String _tmpLoanId;
            if (_cursor.isNull(_cursorIndexOfLoanId)) {
              _tmpLoanId = null;
            } else {
              _tmpLoanId = _cursor.getString(_cursorIndexOfLoanId);
            }
            final String _tmpTraderId;
            if (_cursor.isNull(_cursorIndexOfTraderId)) {
              _tmpTraderId = null;
            } else {
              _tmpTraderId = _cursor.getString(_cursorIndexOfTraderId);
            }
            final double _tmpMoney;
            _tmpMoney = _cursor.getDouble(_cursorIndexOfMoney);
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            }
            final Integer _tmpTime;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmpTime = null;
            } else {
              _tmpTime = _cursor.getInt(_cursorIndexOfTime);
            }
            final Integer _tmpTimeType;
            if (_cursor.isNull(_cursorIndexOfTimeType)) {
              _tmpTimeType = null;
            } else {
              _tmpTimeType = _cursor.getInt(_cursorIndexOfTimeType);
            }
            final String _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
            }
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final String _tmpMemo;
            if (_cursor.isNull(_cursorIndexOfMemo)) {
              _tmpMemo = null;
            } else {
              _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            }
            final String _tmpRate;
            if (_cursor.isNull(_cursorIndexOfRate)) {
              _tmpRate = null;
            } else {
              _tmpRate = _cursor.getString(_cursorIndexOfRate);
            }
            final Integer _tmpRateType;
            if (_cursor.isNull(_cursorIndexOfRateType)) {
              _tmpRateType = null;
            } else {
              _tmpRateType = _cursor.getInt(_cursorIndexOfRateType);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpGroupId;
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _tmpGroupId = null;
            } else {
              _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            }
            final String _tmpAddTime;
            if (_cursor.isNull(_cursorIndexOfAddTime)) {
              _tmpAddTime = null;
            } else {
              _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            }
            final String _tmpUpdateTime;
            if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
              _tmpUpdateTime = null;
            } else {
              _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            }
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            final String _tmpAccountName;
            if (_cursor.isNull(_cursorIndexOfAccountName)) {
              _tmpAccountName = null;
            } else {
              _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
            }
            final String _tmpTraderName;
            if (_cursor.isNull(_cursorIndexOfTraderName)) {
              _tmpTraderName = null;
            } else {
              _tmpTraderName = _cursor.getString(_cursorIndexOfTraderName);
            }
            // Arguments are passed in the same positional order as the state 0 query, ending with
            // the two joined names.
            _item = new LoanData(_tmpLoanId,_tmpTraderId,_tmpMoney,_tmpAccountId,_tmpType,_tmpStartTime,_tmpTime,_tmpTimeType,_tmpEndTime,_tmpState,_tmpMemo,_tmpRate,_tmpRateType,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType,_tmpAccountName,_tmpTraderName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed here even when a column read throws.
          _cursor.close();
        }
      }

      // The statement stays bound until this Callable is collected, so later subscriptions reuse
      // it as they do in the state 0 query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns loans of one group and type whose state is 2, with account and trader names. Unlike
   * the other two lists, it is ordered by start_time first.
   */
  @Override
  public Single<List<LoanData>> queryAllBadFinishLoanData(final String groupId, final int type) {
    // Sorting is by start_time descending, and add_time descending only breaks ties between equal
    // start times. In SQLite, NULL sorts before every value in ascending order, so in this
    // descending order loans with no start_time come last. The join rules and the operator_type
    // exclusion are the same as in the state 0 and state 1 queries.
    final String _sql = "select lo.*,a.name as account_name,t.name as trader_name\n                    from bk_loan as lo \n                    left join bk_account as a on lo.account_id = a.account_id\n                    inner join bk_trader as t on lo.trader_id = t.trader_id\n                    where lo.group_id = ? and lo.type = ? and lo.state = 2 and lo.operator_type != 2\n                    order by lo.start_time desc,lo.add_time desc\n    ";
    // Two argument slots, bound in the same order as the other list queries.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    // Deferred into a Single like the other list queries.
    return RxRoom.createSingle(new Callable<List<LoanData>>() {
      @Override
      public List<LoanData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLoanId = CursorUtil.getColumnIndexOrThrow(_cursor, "loan_id");
          final int _cursorIndexOfTraderId = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_id");
          final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfTimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "time_type");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "rate");
          final int _cursorIndexOfRateType = CursorUtil.getColumnIndexOrThrow(_cursor, "rate_type");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
          final int _cursorIndexOfTraderName = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_name");
          // Capacity comes from the row count, as in the other lists.
          final List<LoanData> _result = new ArrayList<LoanData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LoanData _item;
            final String _tmpLoanId;
            if (_cursor.isNull(_cursorIndexOfLoanId)) {
              _tmpLoanId = null;
            } else {
              _tmpLoanId = _cursor.getString(_cursorIndexOfLoanId);
            }
            final String _tmpTraderId;
            if (_cursor.isNull(_cursorIndexOfTraderId)) {
              _tmpTraderId = null;
            } else {
              _tmpTraderId = _cursor.getString(_cursorIndexOfTraderId);
            }
            final double _tmpMoney;
            _tmpMoney = _cursor.getDouble(_cursorIndexOfMoney);
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            }
            final Integer _tmpTime;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmpTime = null;
            } else {
              _tmpTime = _cursor.getInt(_cursorIndexOfTime);
            }
            final Integer _tmpTimeType;
            if (_cursor.isNull(_cursorIndexOfTimeType)) {
              _tmpTimeType = null;
            } else {
              _tmpTimeType = _cursor.getInt(_cursorIndexOfTimeType);
            }
            final String _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
            }
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final String _tmpMemo;
            if (_cursor.isNull(_cursorIndexOfMemo)) {
              _tmpMemo = null;
            } else {
              _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            }
            final String _tmpRate;
            if (_cursor.isNull(_cursorIndexOfRate)) {
              _tmpRate = null;
            } else {
              _tmpRate = _cursor.getString(_cursorIndexOfRate);
            }
            final Integer _tmpRateType;
            if (_cursor.isNull(_cursorIndexOfRateType)) {
              _tmpRateType = null;
            } else {
              _tmpRateType = _cursor.getInt(_cursorIndexOfRateType);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpGroupId;
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _tmpGroupId = null;
            } else {
              _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            }
            final String _tmpAddTime;
            if (_cursor.isNull(_cursorIndexOfAddTime)) {
              _tmpAddTime = null;
            } else {
              _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            }
            final String _tmpUpdateTime;
            if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
              _tmpUpdateTime = null;
            } else {
              _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            }
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            final String _tmpAccountName;
            if (_cursor.isNull(_cursorIndexOfAccountName)) {
              _tmpAccountName = null;
            } else {
              _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
            }
            final String _tmpTraderName;
            if (_cursor.isNull(_cursorIndexOfTraderName)) {
              _tmpTraderName = null;
            } else {
              _tmpTraderName = _cursor.getString(_cursorIndexOfTraderName);
            }
            // The constructor order matches the other LoanData mappings: table columns first, then
            // the joined names.
            _item = new LoanData(_tmpLoanId,_tmpTraderId,_tmpMoney,_tmpAccountId,_tmpType,_tmpStartTime,_tmpTime,_tmpTimeType,_tmpEndTime,_tmpState,_tmpMemo,_tmpRate,_tmpRateType,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType,_tmpAccountName,_tmpTraderName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally, so a failed read does not leave it open.
          _cursor.close();
        }
      }

      // The statement is released only when the Callable is collected, for the same resubscription
      // reason as above.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Loads one loan with its account and trader names by id, synchronously on the calling thread.
   * It returns null when no row qualifies: the id is missing, the row has operator_type 2, or the
   * trader join finds no match.
   */
  @Override
  public LoanData queryLoanData(final String loanId) {
    // The trader INNER JOIN applies here too, so an existing loan whose trader row is gone returns
    // null. queryForLoanId would still find that loan. Because loan_id picks the rows, the ORDER
    // BY only matters if several rows share the id; only the first is used.
    final String _sql = "select lo.*,a.name as account_name,t.name as trader_name\n                    from bk_loan as lo \n                    left join bk_account as a on lo.account_id = a.account_id\n                    inner join bk_trader as t on lo.trader_id = t.trader_id\n                    where lo.loan_id = ? and lo.operator_type != 2\n                    order by lo.start_time desc,lo.add_time desc\n                    ";
    // One argument slot, holding loan_id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null loanId binds NULL, which matches no row, so the method returns null.
    if (loanId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loanId);
    }
    // This method blocks, so it is checked against suspending transactions just as the writes are.
    __db.assertNotSuspendingTransaction();
    // The query runs right away, unlike the Single-returning methods. The caller's thread does the
    // database I/O.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLoanId = CursorUtil.getColumnIndexOrThrow(_cursor, "loan_id");
      final int _cursorIndexOfTraderId = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_id");
      final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfTimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "time_type");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
      final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "rate");
      final int _cursorIndexOfRateType = CursorUtil.getColumnIndexOrThrow(_cursor, "rate_type");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
      final int _cursorIndexOfTraderName = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_name");
      final LoanData _result;
      // Only the first row is read; any further rows the cursor holds are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpLoanId;
        if (_cursor.isNull(_cursorIndexOfLoanId)) {
          _tmpLoanId = null;
        } else {
          _tmpLoanId = _cursor.getString(_cursorIndexOfLoanId);
        }
        final String _tmpTraderId;
        if (_cursor.isNull(_cursorIndexOfTraderId)) {
          _tmpTraderId = null;
        } else {
          _tmpTraderId = _cursor.getString(_cursorIndexOfTraderId);
        }
        final double _tmpMoney;
        _tmpMoney = _cursor.getDouble(_cursorIndexOfMoney);
        final String _tmpAccountId;
        if (_cursor.isNull(_cursorIndexOfAccountId)) {
          _tmpAccountId = null;
        } else {
          _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpStartTime;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        }
        final Integer _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getInt(_cursorIndexOfTime);
        }
        final Integer _tmpTimeType;
        if (_cursor.isNull(_cursorIndexOfTimeType)) {
          _tmpTimeType = null;
        } else {
          _tmpTimeType = _cursor.getInt(_cursorIndexOfTimeType);
        }
        final String _tmpEndTime;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmpEndTime = null;
        } else {
          _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        }
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        final String _tmpMemo;
        if (_cursor.isNull(_cursorIndexOfMemo)) {
          _tmpMemo = null;
        } else {
          _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
        }
        final String _tmpRate;
        if (_cursor.isNull(_cursorIndexOfRate)) {
          _tmpRate = null;
        } else {
          _tmpRate = _cursor.getString(_cursorIndexOfRate);
        }
        final Integer _tmpRateType;
        if (_cursor.isNull(_cursorIndexOfRateType)) {
          _tmpRateType = null;
        } else {
          _tmpRateType = _cursor.getInt(_cursorIndexOfRateType);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        final String _tmpAddTime;
        if (_cursor.isNull(_cursorIndexOfAddTime)) {
          _tmpAddTime = null;
        } else {
          _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
        }
        final String _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        final int _tmpOperatorType;
        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
        final String _tmpAccountName;
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _tmpAccountName = null;
        } else {
          _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        final String _tmpTraderName;
        if (_cursor.isNull(_cursorIndexOfTraderName)) {
          _tmpTraderName = null;
        } else {
          _tmpTraderName = _cursor.getString(_cursorIndexOfTraderName);
        }
        // Positional arguments in the same order as the list mappings, ending with account_name
        // and trader_name.
        _result = new LoanData(_tmpLoanId,_tmpTraderId,_tmpMoney,_tmpAccountId,_tmpType,_tmpStartTime,_tmpTime,_tmpTimeType,_tmpEndTime,_tmpState,_tmpMemo,_tmpRate,_tmpRateType,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType,_tmpAccountName,_tmpTraderName);
      } else {
        // With no row, the result is null and not an exception; callers must check for null.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed first, then the statement goes back to the pool. Releasing at once is
      // correct here because nothing reruns this query later.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads the bare bk_loan row by id as a Loan, with no joins, deferred into a Single. Loans with
   * a missing trader or account are still found. A missing or excluded id makes the Single fail
   * rather than emit a value.
   */
  @Override
  public Single<Loan> queryForLoanId(final String loanId) {
    // Plain SELECT * from bk_loan: the result holds only the 19 table columns, so the Loan mapping
    // below needs no joined names.
    final String _sql = "select * from bk_loan where loan_id = ? and operator_type != 2";
    // One argument slot for the loan id, released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (loanId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loanId);
    }
    return RxRoom.createSingle(new Callable<Loan>() {
      @Override
      public Loan call() throws Exception {
        // Runs when subscribed, reading the live cursor with no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLoanId = CursorUtil.getColumnIndexOrThrow(_cursor, "loan_id");
          final int _cursorIndexOfTraderId = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_id");
          final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfTimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "time_type");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "rate");
          final int _cursorIndexOfRateType = CursorUtil.getColumnIndexOrThrow(_cursor, "rate_type");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          final Loan _result;
          // Only the first row is mapped; with no rows, _result stays null.
          if(_cursor.moveToFirst()) {
            final String _tmpLoanId;
            if (_cursor.isNull(_cursorIndexOfLoanId)) {
              _tmpLoanId = null;
            } else {
              _tmpLoanId = _cursor.getString(_cursorIndexOfLoanId);
            }
            final String _tmpTraderId;
            if (_cursor.isNull(_cursorIndexOfTraderId)) {
              _tmpTraderId = null;
            } else {
              _tmpTraderId = _cursor.getString(_cursorIndexOfTraderId);
            }
            final double _tmpMoney;
            _tmpMoney = _cursor.getDouble(_cursorIndexOfMoney);
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            }
            final Integer _tmpTime;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmpTime = null;
            } else {
              _tmpTime = _cursor.getInt(_cursorIndexOfTime);
            }
            final Integer _tmpTimeType;
            if (_cursor.isNull(_cursorIndexOfTimeType)) {
              _tmpTimeType = null;
            } else {
              _tmpTimeType = _cursor.getInt(_cursorIndexOfTimeType);
            }
            final String _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
            }
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final String _tmpMemo;
            if (_cursor.isNull(_cursorIndexOfMemo)) {
              _tmpMemo = null;
            } else {
              _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            }
            final String _tmpRate;
            if (_cursor.isNull(_cursorIndexOfRate)) {
              _tmpRate = null;
            } else {
              _tmpRate = _cursor.getString(_cursorIndexOfRate);
            }
            final Integer _tmpRateType;
            if (_cursor.isNull(_cursorIndexOfRateType)) {
              _tmpRateType = null;
            } else {
              _tmpRateType = _cursor.getInt(_cursorIndexOfRateType);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpGroupId;
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _tmpGroupId = null;
            } else {
              _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            }
            final String _tmpAddTime;
            if (_cursor.isNull(_cursorIndexOfAddTime)) {
              _tmpAddTime = null;
            } else {
              _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            }
            final String _tmpUpdateTime;
            if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
              _tmpUpdateTime = null;
            } else {
              _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            }
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            // The 19 values go to Loan's constructor by position, in the table's column order.
            _result = new Loan(_tmpLoanId,_tmpTraderId,_tmpMoney,_tmpAccountId,_tmpType,_tmpStartTime,_tmpTime,_tmpTimeType,_tmpEndTime,_tmpState,_tmpMemo,_tmpRate,_tmpRateType,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
          } else {
            _result = null;
          }
          // An RxJava Single cannot emit null, so a missing row is turned into
          // EmptyResultSetException. createSingle delivers it to onError. For example, an id with
          // operator_type 2 gives this error, not a value.
          if (_result == null) {
            // The message carries the query's SQL text, not the bound id.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed even when the exception above is thrown.
          _cursor.close();
        }
      }

      // The statement stays bound for resubscription and is released when the Callable is
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Lists the bk_trade rows of one group that have type 8 and the given type_id, newest date
   * first. The list is deferred into a Single and each row is mapped to a Trade through setters.
   */
  @Override
  public Single<List<Trade>> queryLoanTrades(final String groupId, final String typeId) {
    // The trade type 8 is fixed in the SQL, not bound, so only typeId and groupId vary between
    // calls. Ties on date are broken by add_time descending. Rows with operator_type 2 are
    // skipped, as in the loan reads.
    final String _sql = "select * from bk_trade where group_id = ? and type = 8 and type_id = ? and operator_type != 2 order by date desc,add_time desc";
    // Two argument slots: group_id at slot 1 and type_id at slot 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    // A null typeId binds NULL, which matches no row, so the Single emits an empty list.
    if (typeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, typeId);
    }
    // Deferred: nothing runs until subscription, and exceptions go to onError.
    return RxRoom.createSingle(new Callable<List<Trade>>() {
      @Override
      public List<Trade> call() throws Exception {
        // Same cursor call as the other reads: live cursor, no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // All 19 bk_trade column indices are looked up once by name before the loop. A column
          // missing from bk_trade makes getColumnIndexOrThrow throw.
          final int _cursorIndexOfTradeId = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_id");
          final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
          final int _cursorIndexOfTradeType = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_type");
          final int _cursorIndexOfPayTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_type_id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
          final int _cursorIndexOfBillTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "bill_type_id");
          final int _cursorIndexOfTraderId = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_id");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          // Pre-sized from the row count; no matching trades yields an empty list.
          final List<Trade> _result = new ArrayList<Trade>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Trade _item;
            // Unlike the loan mappings, each Trade is built with the no-argument constructor and
            // filled by setters, so setter order does not matter.
            _item = new Trade();
            final String _tmpTradeId;
            _tmpTradeId = _cursor.getString(_cursorIndexOfTradeId);
            _item.setTradeId(_tmpTradeId);
            final double _tmpMoney;
            _tmpMoney = _cursor.getDouble(_cursorIndexOfMoney);
            _item.setMoney(_tmpMoney);
            final int _tmpTradeType;
            _tmpTradeType = _cursor.getInt(_cursorIndexOfTradeType);
            _item.setTradeType(_tmpTradeType);
            final String _tmpPayTypeId;
            _tmpPayTypeId = _cursor.getString(_cursorIndexOfPayTypeId);
            _item.setPayTypeId(_tmpPayTypeId);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final String _tmpMemo;
            _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            _item.setMemo(_tmpMemo);
            final String _tmpBookId;
            _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
            _item.setBookId(_tmpBookId);
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            _item.setGroupId(_tmpGroupId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpTypeId;
            _tmpTypeId = _cursor.getString(_cursorIndexOfTypeId);
            _item.setTypeId(_tmpTypeId);
            final String _tmpBillTypeId;
            _tmpBillTypeId = _cursor.getString(_cursorIndexOfBillTypeId);
            _item.setBillTypeId(_tmpBillTypeId);
            final String _tmpTraderId;
            _tmpTraderId = _cursor.getString(_cursorIndexOfTraderId);
            _item.setTraderId(_tmpTraderId);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            _item.setState(_tmpState);
            final String _tmpProjectId;
            _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            _item.setProjectId(_tmpProjectId);
            final String _tmpAddTime;
            _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            _item.setAddTime(_tmpAddTime);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            _item.setOperatorType(_tmpOperatorType);
            // Each trade is added once it is fully populated, in cursor order, which keeps the
            // date and add_time ordering.
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on both success and failure.
          _cursor.close();
        }
      }

      // The statement is kept bound for resubscription and released when the Callable is
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Lists the trades of one type and type_id in a group as display items. Each carries its bill
   * type name, icon and colour, its project fields and its account name, newest date first,
   * deferred into a Single.
   */
  @Override
  public Single<List<TradeItemData>> queryLoanTradeTradeItemDatas(final String groupId, final int type,
      final String typeId) {
    // All three joins are LEFT JOINs, so a trade with no matching bill type, project or account
    // still appears, with the joined fields NULL. Bill types match on group, book and bill id
    // together. Accounts match the trade's pay_type_id within the same group. The account name is
    // aliased because bt.name already takes the name column.
    final String _sql = "SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,\n                  t.user_id,t.group_id,t.trader_id,t.trade_type,\n                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,\n                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name\n            FROM bk_trade AS t\n            LEFT JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id\n            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id\n            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id\n            WHERE t.type = ?\n              AND t.type_id = ?\n              AND t.group_id = ?\n              AND t.operator_type != 2\n              ORDER BY t.date DESC,t.add_time DESC";
    // Three argument slots, in the order the ? marks appear: t.type, then t.type_id, then
    // t.group_id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Binding follows the SQL's placeholder order, not the method's parameter order. A call
    // (groupId "g", type 5, typeId "x") binds slot 1 to 5, slot 2 to "x" and slot 3 to "g".
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    if (typeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, typeId);
    }
    _argIndex = 3;
    // A null groupId binds NULL, which matches no trade, so the result is empty.
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // Deferred until subscription like the other Single reads.
    return RxRoom.createSingle(new Callable<List<TradeItemData>>() {
      @Override
      public List<TradeItemData> call() throws Exception {
        // Runs the three-way join on the live cursor, with no cancellation signal.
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
          // The selected bill_type_id column is stored through setBillId, so the TradeItemData
          // field name differs from the column name.
          final int _cursorIndexOfBillId = CursorUtil.getColumnIndexOrThrow(_cursor, "bill_type_id");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          // "name" resolves to bt.name, the bill type's name. Only the account's name was aliased,
          // so this lookup cannot pick up the account name.
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          // project_id is selected from the joined project table p, not from the trade. When no
          // project row matches, it is NULL even if the trade has a project_id.
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
          final int _cursorIndexOfProjectState = CursorUtil.getColumnIndexOrThrow(_cursor, "project_state");
          final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
          // Pre-sized from the row count; no matching trades yields an empty list.
          final List<TradeItemData> _result = new ArrayList<TradeItemData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TradeItemData _item;
            // Each item is built with the no-argument constructor and filled field by field
            // through setters.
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
            final String _tmpAddTime;
            _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            _item.setAddTime(_tmpAddTime);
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
            // project_state is read with getInt and stored as an int. Unlike the nullable integers
            // in the loan mappings, it gets no isNull check.
            _tmpProjectState = _cursor.getInt(_cursorIndexOfProjectState);
            _item.setProjectState(_tmpProjectState);
            final String _tmpAccountName;
            _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
            _item.setAccountName(_tmpAccountName);
            // Items are added in cursor order, keeping date then add_time descending.
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed whether mapping succeeds or throws.
          _cursor.close();
        }
      }

      // The statement stays bound for each new subscription and goes back to the pool when the
      // Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
