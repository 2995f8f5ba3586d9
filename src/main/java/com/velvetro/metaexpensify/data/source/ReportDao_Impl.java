/*
 * Implements ReportDao against the report table of a Room database, returning RxJava types whose
 * work runs only when subscribed. The constructor builds two reusable write statements: an
 * insert-or-replace adapter that binds the nine columns of a ReportRoom, and a delete filtered by
 * token. The two read methods take a pooled query, bind its arguments when the method is called,
 * and on subscription map cursor rows back to ReportRoom objects. Every delete and read filters on
 * token, so reports are stored, cleared and fetched per token.
 */
package com.velvetro.metaexpensify.data.source;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvetro.metaexpensify.data.model.room.ReportRoom;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ReportDao_Impl implements ReportDao {
  /**
   * Database that runs every statement and query, and owns the transactions opened by the write
   * methods.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert; it binds a ReportRoom's fields to the nine
   * placeholders in the same order as the column list.
   */
  private final EntityInsertionAdapter<ReportRoom> __insertionAdapterOfReportRoom;

  /**
   * Reusable delete statement; each use must pair acquire() with release() so the same compiled
   * statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearReportListForToken;

  public ReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReportRoom = new EntityInsertionAdapter<ReportRoom>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing key or unique constraint replaces
        // the stored row instead of making the insert fail, so saving a freshly fetched list again
        // does not error.
        return "INSERT OR REPLACE INTO `report` (`id`,`token`,`name`,`report_date`,`submitted_at`,`status`,`total_to_reimburse`,`total_amount`,`currency`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportRoom value) {
        // Indexes are 1-based and follow the column list; id is a primitive long so it is never
        // bound as NULL, while every other field maps a Java null to SQL NULL.
        stmt.bindLong(1, value.getId());
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getReportDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getReportDate());
        }
        if (value.getSubmittedAt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSubmittedAt());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStatus());
        }
        if (value.getTotalToReimburse() == null) {
          stmt.bindNull(7);
        } else {
          // Totals are bound as double; a value such as 12.5 is stored as a REAL and read back
          // through getFloat in the queries below.
          stmt.bindDouble(7, value.getTotalToReimburse());
        }
        if (value.getTotalAmount() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getTotalAmount());
        }
        if (value.getCurrency() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCurrency());
        }
      }
    };
    this.__preparedStmtOfClearReportListForToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL token matches no row, because in SQL the comparison token = NULL is never true,
        // so clearing with a null token deletes nothing.
        final String _query = "DELETE FROM report WHERE token = ?";
        return _query;
      }
    };
  }

  @Override
  public Completable insertReportList(final List<ReportRoom> reports) {
    // Nothing runs until the Completable is subscribed, and each new subscription repeats the
    // whole insert.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // One transaction around the batch makes it all or nothing: if a row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, so a failure at the
        // third of five rows leaves none of the five stored.
        __db.beginTransaction();
        try {
          __insertionAdapterOfReportRoom.insert(reports);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable clearReportListForToken(final String token) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is taken from the shared holder only while this subscription runs, and the
        // token is bound just before executing.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearReportListForToken.acquire();
        int _argIndex = 1;
        if (token == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, token);
        }
        __db.beginTransaction();
        try {
          // The count of deleted rows is discarded; the Completable completes the same way whether
          // zero or many rows were removed.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // Released after the transaction ends, in finally, so a failed delete still gives the
          // shared statement back.
          __preparedStmtOfClearReportListForToken.release(_stmt);
        }
      }
    });
  }

  @Override
  public Single<List<ReportRoom>> getReportListForToken(final String token) {
    final String _sql = "SELECT * FROM report WHERE token = ?";
    // The pooled query is bound here, when the method is called rather than when subscribed, and
    // every subscription reuses these bindings.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (token == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, token);
    }
    // The callable runs on subscription; it never returns null, because a token with no rows gives
    // an empty list.
    return RxRoom.createSingle(new Callable<List<ReportRoom>>() {
      @Override
      public List<ReportRoom> call() throws Exception {
        // The cursor is closed in finally so an error while mapping rows does not leave it open.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once before the loop; a missing column throws instead of
          // reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfReportDate = CursorUtil.getColumnIndexOrThrow(_cursor, "report_date");
          final int _cursorIndexOfSubmittedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submitted_at");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTotalToReimburse = CursorUtil.getColumnIndexOrThrow(_cursor, "total_to_reimburse");
          final int _cursorIndexOfTotalAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "total_amount");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          // Sized from the row count so the list does not have to grow while rows are appended.
          final List<ReportRoom> _result = new ArrayList<ReportRoom>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReportRoom _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpReportDate;
            _tmpReportDate = _cursor.getString(_cursorIndexOfReportDate);
            final String _tmpSubmittedAt;
            _tmpSubmittedAt = _cursor.getString(_cursorIndexOfSubmittedAt);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final Float _tmpTotalToReimburse;
            // isNull is checked first so a NULL total becomes a null Float rather than 0.0.
            if (_cursor.isNull(_cursorIndexOfTotalToReimburse)) {
              _tmpTotalToReimburse = null;
            } else {
              _tmpTotalToReimburse = _cursor.getFloat(_cursorIndexOfTotalToReimburse);
            }
            final Float _tmpTotalAmount;
            if (_cursor.isNull(_cursorIndexOfTotalAmount)) {
              _tmpTotalAmount = null;
            } else {
              _tmpTotalAmount = _cursor.getFloat(_cursorIndexOfTotalAmount);
            }
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            _item = new ReportRoom(_tmpId,_tmpToken,_tmpName,_tmpReportDate,_tmpSubmittedAt,_tmpStatus,_tmpTotalToReimburse,_tmpTotalAmount,_tmpCurrency);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back to the pool only when this callable is garbage-collected,
        // because it must stay bound for as long as the Single may be subscribed again.
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<ReportRoom> getReportForId(final String token, final long id) {
    // Both token and id must match, so a report stored under a different token is not found even
    // with the right id.
    final String _sql = "SELECT * FROM report WHERE token = ? and id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (token == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, token);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    // Maybe.fromCallable turns a null return into completion without a value, so a missing row
    // gives an empty Maybe rather than an error.
    return Maybe.fromCallable(new Callable<ReportRoom>() {
      @Override
      public ReportRoom call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfReportDate = CursorUtil.getColumnIndexOrThrow(_cursor, "report_date");
          final int _cursorIndexOfSubmittedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submitted_at");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTotalToReimburse = CursorUtil.getColumnIndexOrThrow(_cursor, "total_to_reimburse");
          final int _cursorIndexOfTotalAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "total_amount");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final ReportRoom _result;
          // Only the first row is read; any further rows matching the same token and id are
          // ignored.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpReportDate;
            _tmpReportDate = _cursor.getString(_cursorIndexOfReportDate);
            final String _tmpSubmittedAt;
            _tmpSubmittedAt = _cursor.getString(_cursorIndexOfSubmittedAt);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final Float _tmpTotalToReimburse;
            if (_cursor.isNull(_cursorIndexOfTotalToReimburse)) {
              _tmpTotalToReimburse = null;
            } else {
              _tmpTotalToReimburse = _cursor.getFloat(_cursorIndexOfTotalToReimburse);
            }
            final Float _tmpTotalAmount;
            if (_cursor.isNull(_cursorIndexOfTotalAmount)) {
              _tmpTotalAmount = null;
            } else {
              _tmpTotalAmount = _cursor.getFloat(_cursorIndexOfTotalAmount);
            }
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            _result = new ReportRoom(_tmpId,_tmpToken,_tmpName,_tmpReportDate,_tmpSubmittedAt,_tmpStatus,_tmpTotalToReimburse,_tmpTotalAmount,_tmpCurrency);
          } else {
            // No matching row leaves the result null, which the Maybe reports as empty.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Same as the list query: the bound statement is kept until garbage collection so repeated
        // subscriptions can run it.
        _statement.release();
      }
    });
  }
}
