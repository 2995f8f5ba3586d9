/*
 * Reads and writes CurrencyRoom rows in the currencies table through a RoomDatabase, as RxJava
 * Single and Completable results. insertCurrencyList runs one shared insertion adapter inside a
 * transaction. getCurrencyList maps every row back to a CurrencyRoom, converting prepend_symbol
 * between a nullable Boolean and an integer column. Nothing touches the database until the
 * returned object is subscribed.
 */
package com.velvetro.metaexpensify.data.source;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvetro.metaexpensify.data.model.room.CurrencyRoom;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the currencies table. prepend_symbol is stored as 1, 0 or NULL.
 */
public final class CurrencyDao_Impl implements CurrencyDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement and binds one CurrencyRoom to its five placeholders. It
   * is created once and reused for every insert.
   */
  private final EntityInsertionAdapter<CurrencyRoom> __insertionAdapterOfCurrencyRoom;

  public CurrencyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCurrencyRoom = new EntityInsertionAdapter<CurrencyRoom>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `currencies` (`id`,`code`,`symbol`,`name`,`prepend_symbol`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CurrencyRoom value) {
        // Placeholder positions follow the column list in createQuery. Each nullable field is
        // checked before binding, and a missing field is stored as SQL NULL.
        stmt.bindLong(1, value.getId());
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        if (value.getSymbol() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSymbol());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getPrependSymbol() == null) {
          stmt.bindNull(5);
        } else {
          // The null check above must come first. Unboxing a null Boolean in this ternary would
          // throw NullPointerException. Otherwise true binds 1 and false binds 0.
          stmt.bindLong(5, value.getPrependSymbol() ? 1 : 0);
        }
      }
    };
  }

  @Override
  public Single<List<CurrencyRoom>> getCurrencyList() {
    final String _sql = "SELECT * FROM currencies";
    // The query is taken from Room's pool when this method is called and is released only in
    // finalize, so repeated subscriptions share it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<CurrencyRoom>>() {
      @Override
      public List<CurrencyRoom> call() throws Exception {
        // Runs on each subscription and opens a fresh cursor every time.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // A missing column throws before any row is mapped.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfSymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "symbol");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPrependSymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "prepend_symbol");
          // An empty table gives an empty list.
          final List<CurrencyRoom> _result = new ArrayList<CurrencyRoom>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CurrencyRoom _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpCode;
            _tmpCode = _cursor.getString(_cursorIndexOfCode);
            final String _tmpSymbol;
            _tmpSymbol = _cursor.getString(_cursorIndexOfSymbol);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Boolean _tmpPrependSymbol;
            // isNull is checked first because getInt returns 0 for NULL. Without the check, an
            // unknown prepend_symbol would read back as false instead of null.
            if (_cursor.isNull(_cursorIndexOfPrependSymbol)) {
              _tmpPrependSymbol = null;
            } else {
              // Any non-zero value counts as true, so a stored 2 reads back as true, not only 1.
              _tmpPrependSymbol = _cursor.getInt(_cursorIndexOfPrependSymbol) != 0;
            }
            _item = new CurrencyRoom(_tmpId,_tmpCode,_tmpSymbol,_tmpName,_tmpPrependSymbol);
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
  public Completable insertCurrencyList(final List<CurrencyRoom> list) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The whole batch is written in one transaction. A failing row skips
        // setTransactionSuccessful, so endTransaction rolls back every row of this call.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCurrencyRoom.insert(list);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }
}
