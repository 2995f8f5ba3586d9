/*
 * Stores and queries ExpenseRoom rows in the expense table and returns RxJava Completable, Single
 * and Maybe results. insertExpenseList writes a batch through one insertion adapter.
 * clearExpenseListForToken deletes every row carrying a token through one reused prepared DELETE.
 * The two readers map columns back into ExpenseRoom objects with the same per-column null
 * handling. Insert never removes rows that are absent from the batch, so replacing a token's data
 * takes a clear followed by an insert, in that order; the reverse would delete the new rows. All
 * work is deferred until subscription.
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

import com.velvetro.metaexpensify.data.model.room.ExpenseRoom;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the expense table. Every read and delete filters on token, as the report DAO does.
 */
public final class ExpenseDao_Impl implements ExpenseDao {
  private final RoomDatabase __db;

  /**
   * Binds one ExpenseRoom to the 17 placeholders of an INSERT OR REPLACE. It is built once in the
   * constructor and reused by every insertExpenseList call.
   */
  private final EntityInsertionAdapter<ExpenseRoom> __insertionAdapterOfExpenseRoom;

  /**
   * One compiled DELETE is shared by every clearExpenseListForToken call. Each acquire must be
   * paired with a release so the next call can reuse the statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearExpenseListForToken;

  public ExpenseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExpenseRoom = new EntityInsertionAdapter<ExpenseRoom>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `expense` (`id`,`token`,`report_id`,`user_id`,`name`,`description`,`expense_date`,`amount`,`currency`,`base_amount`,`base_currency`,`created_at`,`updated_at`,`attachment_url`,`expense_rate`,`category_id`,`read_only`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExpenseRoom value) {
        // Positions follow the 17-column list in createQuery. Adding or moving a column means
        // changing that query, this bind order and both readers' constructor calls together.
        stmt.bindLong(1, value.getId());
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
        // report_id, user_id, category_id and read_only are boxed. They are null-checked before
        // bindLong because unboxing null would throw NullPointerException, and a null is stored as
        // SQL NULL.
        if (value.getReportId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getReportId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getUserId());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        if (value.getExpenseDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExpenseDate());
        }
        if (value.getAmount() == null) {
          stmt.bindNull(8);
        } else {
          // amount, base_amount and expense_rate are written with bindDouble. The readers below
          // fetch them back with getFloat into Float.
          stmt.bindDouble(8, value.getAmount());
        }
        if (value.getCurrency() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCurrency());
        }
        if (value.getBaseAmount() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getBaseAmount());
        }
        if (value.getBaseCurrency() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getBaseCurrency());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getUpdatedAt());
        }
        if (value.getAttachmentUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAttachmentUrl());
        }
        if (value.getExpenseRate() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.getExpenseRate());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getCategoryId());
        }
        if (value.getReadOnly() == null) {
          stmt.bindNull(17);
        } else {
          // read_only is stored as an integer exactly as given; the readers return it as an
          // Integer, or null when it is NULL.
          stmt.bindLong(17, value.getReadOnly());
        }
      }
    };
    this.__preparedStmtOfClearExpenseListForToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows whose token equals the bound value are removed. Rows under other tokens stay.
        final String _query = "DELETE FROM expense WHERE token = ?";
        return _query;
      }
    };
  }

  @Override
  public Completable insertExpenseList(final List<ExpenseRoom> list) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The whole list is one transaction. If any row throws, the batch rolls back.
        __db.beginTransaction();
        try {
          // On a key conflict, INSERT OR REPLACE replaces the whole row. A field left null in the
          // new object therefore overwrites the stored value with NULL instead of keeping it.
          __insertionAdapterOfExpenseRoom.insert(list);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable clearExpenseListForToken(final String token) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The token is bound when the Completable runs, not when clearExpenseListForToken is
        // called.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearExpenseListForToken.acquire();
        int _argIndex = 1;
        // A null token binds NULL, and token = NULL is never true in SQL. Clearing with null
        // therefore deletes nothing and still completes normally.
        if (token == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, token);
        }
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of deleted rows. That count is discarded, so
          // deleting zero rows is not treated as a failure.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // The release comes after endTransaction and sits in finally, so the shared statement is
          // returned for reuse even when the delete throws.
          __preparedStmtOfClearExpenseListForToken.release(_stmt);
        }
      }
    });
  }

  @Override
  public Single<List<ExpenseRoom>> getExpenseListForToken(final String token) {
    final String _sql = "SELECT * FROM expense WHERE token = ?";
    // Unlike the clear, the token is bound here at call time. Every subscription to the returned
    // Single queries the token passed to this call, and the pooled statement is released only in
    // finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null token binds NULL, which matches no row, so the Single emits an empty list rather than
    // an error.
    if (token == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, token);
    }
    return RxRoom.createSingle(new Callable<List<ExpenseRoom>>() {
      @Override
      public List<ExpenseRoom> call() throws Exception {
        // Each subscription runs the query anew on its own cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Seventeen indexes are resolved once before the loop, and a missing column throws
          // before any row is built.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "report_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExpenseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expense_date");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfBaseAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "base_amount");
          final int _cursorIndexOfBaseCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "base_currency");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfAttachmentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_url");
          final int _cursorIndexOfExpenseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "expense_rate");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfReadOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "read_only");
          // Presized to the row count, and empty when no row carries the token.
          final List<ExpenseRoom> _result = new ArrayList<ExpenseRoom>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ExpenseRoom _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final Long _tmpReportId;
            // getLong, getFloat and getInt return 0 for NULL, so each numeric column is tested
            // with isNull first. Without that test, a missing report_id would come back as 0
            // instead of null.
            if (_cursor.isNull(_cursorIndexOfReportId)) {
              _tmpReportId = null;
            } else {
              _tmpReportId = _cursor.getLong(_cursorIndexOfReportId);
            }
            final Long _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            }
            final String _tmpName;
            // getString returns null for NULL, so the text columns need no separate check.
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpExpenseDate;
            _tmpExpenseDate = _cursor.getString(_cursorIndexOfExpenseDate);
            final Float _tmpAmount;
            if (_cursor.isNull(_cursorIndexOfAmount)) {
              _tmpAmount = null;
            } else {
              // REAL values are narrowed to float here, matching the Float fields of ExpenseRoom.
              _tmpAmount = _cursor.getFloat(_cursorIndexOfAmount);
            }
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            final Float _tmpBaseAmount;
            if (_cursor.isNull(_cursorIndexOfBaseAmount)) {
              _tmpBaseAmount = null;
            } else {
              _tmpBaseAmount = _cursor.getFloat(_cursorIndexOfBaseAmount);
            }
            final String _tmpBaseCurrency;
            _tmpBaseCurrency = _cursor.getString(_cursorIndexOfBaseCurrency);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            final String _tmpAttachmentUrl;
            _tmpAttachmentUrl = _cursor.getString(_cursorIndexOfAttachmentUrl);
            final Float _tmpExpenseRate;
            if (_cursor.isNull(_cursorIndexOfExpenseRate)) {
              _tmpExpenseRate = null;
            } else {
              _tmpExpenseRate = _cursor.getFloat(_cursorIndexOfExpenseRate);
            }
            final Long _tmpCategoryId;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategoryId = null;
            } else {
              _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            }
            final Integer _tmpReadOnly;
            if (_cursor.isNull(_cursorIndexOfReadOnly)) {
              _tmpReadOnly = null;
            } else {
              _tmpReadOnly = _cursor.getInt(_cursorIndexOfReadOnly);
            }
            // Arguments follow the ExpenseRoom constructor order, which is the same as the column
            // order of the insert.
            _item = new ExpenseRoom(_tmpId,_tmpToken,_tmpReportId,_tmpUserId,_tmpName,_tmpDescription,_tmpExpenseDate,_tmpAmount,_tmpCurrency,_tmpBaseAmount,_tmpBaseCurrency,_tmpCreatedAt,_tmpUpdatedAt,_tmpAttachmentUrl,_tmpExpenseRate,_tmpCategoryId,_tmpReadOnly);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on success and on exception.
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
  public Maybe<ExpenseRoom> getExpenseForId(final String token, final long id) {
    // Both token and id must match, so a row stored under a different token is not returned even
    // when its id matches.
    final String _sql = "SELECT * FROM expense WHERE token = ? and id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Both arguments are bound at call time: the token at position 1, or NULL when it is null, and
    // the id at position 2.
    int _argIndex = 1;
    if (token == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, token);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    // Maybe.fromCallable completes empty when the callable returns null. A lookup with no matching
    // row therefore gives an empty Maybe, not an error.
    return Maybe.fromCallable(new Callable<ExpenseRoom>() {
      @Override
      public ExpenseRoom call() throws Exception {
        // The query runs on subscription, with the values bound above.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "report_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExpenseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expense_date");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfBaseAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "base_amount");
          final int _cursorIndexOfBaseCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "base_currency");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfAttachmentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_url");
          final int _cursorIndexOfExpenseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "expense_rate");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfReadOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "read_only");
          final ExpenseRoom _result;
          // Only the first row is read, and any further rows matching token and id are ignored.
          // For token "a" and id 5 with no such row, moveToFirst is false and the result is null.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final Long _tmpReportId;
            // The same isNull guards as in getExpenseListForToken keep NULL numeric columns null
            // instead of 0.
            if (_cursor.isNull(_cursorIndexOfReportId)) {
              _tmpReportId = null;
            } else {
              _tmpReportId = _cursor.getLong(_cursorIndexOfReportId);
            }
            final Long _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpExpenseDate;
            _tmpExpenseDate = _cursor.getString(_cursorIndexOfExpenseDate);
            final Float _tmpAmount;
            if (_cursor.isNull(_cursorIndexOfAmount)) {
              _tmpAmount = null;
            } else {
              _tmpAmount = _cursor.getFloat(_cursorIndexOfAmount);
            }
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            final Float _tmpBaseAmount;
            if (_cursor.isNull(_cursorIndexOfBaseAmount)) {
              _tmpBaseAmount = null;
            } else {
              _tmpBaseAmount = _cursor.getFloat(_cursorIndexOfBaseAmount);
            }
            final String _tmpBaseCurrency;
            _tmpBaseCurrency = _cursor.getString(_cursorIndexOfBaseCurrency);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            final String _tmpAttachmentUrl;
            _tmpAttachmentUrl = _cursor.getString(_cursorIndexOfAttachmentUrl);
            final Float _tmpExpenseRate;
            if (_cursor.isNull(_cursorIndexOfExpenseRate)) {
              _tmpExpenseRate = null;
            } else {
              _tmpExpenseRate = _cursor.getFloat(_cursorIndexOfExpenseRate);
            }
            final Long _tmpCategoryId;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategoryId = null;
            } else {
              _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            }
            final Integer _tmpReadOnly;
            if (_cursor.isNull(_cursorIndexOfReadOnly)) {
              _tmpReadOnly = null;
            } else {
              _tmpReadOnly = _cursor.getInt(_cursorIndexOfReadOnly);
            }
            _result = new ExpenseRoom(_tmpId,_tmpToken,_tmpReportId,_tmpUserId,_tmpName,_tmpDescription,_tmpExpenseDate,_tmpAmount,_tmpCurrency,_tmpBaseAmount,_tmpBaseCurrency,_tmpCreatedAt,_tmpUpdatedAt,_tmpAttachmentUrl,_tmpExpenseRate,_tmpCategoryId,_tmpReadOnly);
          } else {
            // A null result here is what makes the Maybe complete empty.
            _result = null;
          }
          return _result;
        } finally {
          // Closed in finally, whether or not a row was found.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement bound at call time goes back to Room only when this callable is
        // garbage-collected.
        _statement.release();
      }
    });
  }
}
