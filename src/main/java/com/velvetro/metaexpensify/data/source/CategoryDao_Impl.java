/*
 * Reads and writes CategoryRoom rows in the categories table through a RoomDatabase and returns
 * the results as RxJava types. The constructor builds one insertion adapter, and
 * insertCategoryList reuses it for every batch. getCategoryList takes a pooled SELECT when it is
 * called and maps each row back to a CategoryRoom. Neither method touches the database until the
 * returned Single or Completable is subscribed, and insertCategoryList writes the whole list
 * inside one transaction.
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

import com.velvetro.metaexpensify.data.model.room.CategoryRoom;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the categories table. Inserting replaces rows with the same id and keeps the others.
 */
public final class CategoryDao_Impl implements CategoryDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement and maps one CategoryRoom onto its five placeholders. It
   * is built once per DAO and shared by every insert.
   */
  private final EntityInsertionAdapter<CategoryRoom> __insertionAdapterOfCategoryRoom;

  public CategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategoryRoom = new EntityInsertionAdapter<CategoryRoom>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `categories` (`id`,`name`,`slug`,`color`,`icon_class`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryRoom value) {
        // Placeholders are 1-based and follow the column order in createQuery. Each String field
        // is checked for null first and bound with bindNull when absent, so a missing name, slug,
        // color or icon_class is stored as SQL NULL.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSlug() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSlug());
        }
        if (value.getColor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getColor());
        }
        if (value.getIconClass() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIconClass());
        }
      }
    };
  }

  @Override
  public Single<List<CategoryRoom>> getCategoryList() {
    final String _sql = "SELECT * FROM categories";
    // The query has zero bind arguments. It is taken from Room's pool when this method is called
    // and is handed back only in finalize below, so every subscription reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<CategoryRoom>>() {
      @Override
      public List<CategoryRoom> call() throws Exception {
        // This runs on subscription, not when getCategoryList is called, and each subscription
        // opens a new cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once before the loop. A missing column throws here,
          // before any row is turned into an object.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfIconClass = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_class");
          // The list is presized to the row count. An empty table yields an empty list, not an
          // error.
          final List<CategoryRoom> _result = new ArrayList<CategoryRoom>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CategoryRoom _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            // getString returns null for a NULL column, so nullable text passes through unchanged.
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpSlug;
            _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            final String _tmpIconClass;
            _tmpIconClass = _cursor.getString(_cursorIndexOfIconClass);
            _item = new CategoryRoom(_tmpId,_tmpName,_tmpSlug,_tmpColor,_tmpIconClass);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed whether mapping succeeds or throws.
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
  public Completable insertCategoryList(final List<CategoryRoom> list) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The whole list is written in one transaction. If any row fails, setTransactionSuccessful
        // is skipped and endTransaction rolls back, so no part of the batch is kept. An empty list
        // commits with no change.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCategoryRoom.insert(list);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }
}
