/*
 * Implements UserDao over the user table of a Room database, exposing an insert, a delete by token
 * and a lookup by token as RxJava types that do their work only when subscribed. The constructor
 * builds two reusable statements: an insert-or-replace adapter that binds the seventeen columns of
 * a UserRoom, and a delete keyed on token. The lookup binds a pooled query when called, then on
 * subscription maps at most one cursor row back to a UserRoom, using the same column order and
 * null handling as the insert, so a stored user reads back with equal field values.
 */
package com.velvetro.metaexpensify.data.source;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvetro.metaexpensify.data.model.room.UserRoom;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.util.concurrent.Callable;

public final class UserDao_Impl implements UserDao {
  /**
   * Database that runs all statements and owns the transactions opened by insertUser and
   * clearUserForToken.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for each insert; it binds a UserRoom's fields to the seventeen
   * placeholders in column-list order.
   */
  private final EntityInsertionAdapter<UserRoom> __insertionAdapterOfUserRoom;

  /**
   * Reusable delete statement; each use pairs acquire() with release() so the compiled statement
   * can be shared.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearUserForToken;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserRoom = new EntityInsertionAdapter<UserRoom>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting a user whose key or unique value is already stored replaces
        // that row instead of failing, so saving the same user again after a refresh does not
        // error.
        return "INSERT OR REPLACE INTO `user` (`id`,`token`,`email`,`name`,`last_name`,`is_staff`,`profile_photo_url`,`organization_id`,`organization_name`,`organization_logo_url`,`base_currency`,`role_id`,`role_slug`,`role_name`,`total_expenses`,`total_reports`,`subscription_plan`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRoom value) {
        // id is a primitive long and always bound as a number; the nullable fields below map a
        // Java null to SQL NULL.
        stmt.bindLong(1, value.getId());
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastName());
        }
        final Integer _tmp;
        // is_staff is stored as an integer: true binds 1, false binds 0, and a null flag binds
        // NULL rather than 0, so unknown stays distinct from false.
        _tmp = value.isStaff() == null ? null : (value.isStaff() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        if (value.getProfilePhotoUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getProfilePhotoUrl());
        }
        if (value.getOrganizationId() == null) {
          stmt.bindNull(8);
        } else {
          // Nullable Long and Integer fields use bindLong only when present, so a missing
          // organization id stays NULL instead of becoming 0.
          stmt.bindLong(8, value.getOrganizationId());
        }
        if (value.getOrganizationName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOrganizationName());
        }
        if (value.getOrganizationLogoUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOrganizationLogoUrl());
        }
        if (value.getBaseCurrency() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getBaseCurrency());
        }
        if (value.getRoleId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getRoleId());
        }
        if (value.getRoleSlug() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRoleSlug());
        }
        if (value.getRoleName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRoleName());
        }
        if (value.getTotalExpenses() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getTotalExpenses());
        }
        if (value.getTotalReports() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getTotalReports());
        }
        if (value.getSubscriptionPlan() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSubscriptionPlan());
        }
      }
    };
    this.__preparedStmtOfClearUserForToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL token matches no row, because in SQL token = NULL is never true, so clearing with
        // a null token removes nothing.
        final String _query = "DELETE FROM user WHERE token = ?";
        return _query;
      }
    };
  }

  @Override
  public Completable insertUser(final UserRoom user) {
    // Nothing runs until subscription, and each subscription performs the insert again.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The transaction rolls back if the insert throws, because setTransactionSuccessful is
        // then skipped before endTransaction.
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserRoom.insert(user);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable clearUserForToken(final String token) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The shared statement is taken only for the duration of this call and the token is bound
        // just before it runs.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearUserForToken.acquire();
        int _argIndex = 1;
        if (token == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, token);
        }
        __db.beginTransaction();
        try {
          // The number of deleted rows is ignored; completion looks the same whether or not a user
          // was removed.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // Released in finally after the transaction ends, so a failed delete still returns the
          // shared statement.
          __preparedStmtOfClearUserForToken.release(_stmt);
        }
      }
    });
  }

  @Override
  public Maybe<UserRoom> getUserForToken(final String token) {
    final String _sql = "SELECT * FROM user WHERE token = ?";
    // The pooled query is bound now, at call time, and every later subscription reuses these
    // bindings.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (token == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, token);
    }
    // Maybe.fromCallable turns a null return into completion without a value, so a token with no
    // stored user gives an empty Maybe, not an error.
    return Maybe.fromCallable(new Callable<UserRoom>() {
      @Override
      public UserRoom call() throws Exception {
        // The cursor is closed in finally so an error while reading columns does not leave it
        // open.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are resolved by name once; a renamed or missing column throws rather than
          // silently reading another field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfIsStaff = CursorUtil.getColumnIndexOrThrow(_cursor, "is_staff");
          final int _cursorIndexOfProfilePhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_photo_url");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_id");
          final int _cursorIndexOfOrganizationName = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_name");
          final int _cursorIndexOfOrganizationLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_logo_url");
          final int _cursorIndexOfBaseCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "base_currency");
          final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "role_id");
          final int _cursorIndexOfRoleSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "role_slug");
          final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "role_name");
          final int _cursorIndexOfTotalExpenses = CursorUtil.getColumnIndexOrThrow(_cursor, "total_expenses");
          final int _cursorIndexOfTotalReports = CursorUtil.getColumnIndexOrThrow(_cursor, "total_reports");
          final int _cursorIndexOfSubscriptionPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_plan");
          final UserRoom _result;
          // Only the first row is used; if several rows share the token, the rest are ignored.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpLastName;
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            final Boolean _tmpIsStaff;
            final Integer _tmp;
            // isNull is checked first so a NULL flag reads back as null instead of getInt's 0,
            // which would mean false.
            if (_cursor.isNull(_cursorIndexOfIsStaff)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsStaff);
            }
            // Any nonzero stored value reads as true: 1 or 2 give true, 0 gives false, and NULL
            // stays null, mirroring the insert.
            _tmpIsStaff = _tmp == null ? null : _tmp != 0;
            final String _tmpProfilePhotoUrl;
            _tmpProfilePhotoUrl = _cursor.getString(_cursorIndexOfProfilePhotoUrl);
            final Long _tmpOrganizationId;
            // Nullable numeric columns are checked with isNull so a stored NULL comes back as null
            // rather than 0.
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getLong(_cursorIndexOfOrganizationId);
            }
            final String _tmpOrganizationName;
            _tmpOrganizationName = _cursor.getString(_cursorIndexOfOrganizationName);
            final String _tmpOrganizationLogoUrl;
            _tmpOrganizationLogoUrl = _cursor.getString(_cursorIndexOfOrganizationLogoUrl);
            final String _tmpBaseCurrency;
            _tmpBaseCurrency = _cursor.getString(_cursorIndexOfBaseCurrency);
            final Long _tmpRoleId;
            if (_cursor.isNull(_cursorIndexOfRoleId)) {
              _tmpRoleId = null;
            } else {
              _tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
            }
            final String _tmpRoleSlug;
            _tmpRoleSlug = _cursor.getString(_cursorIndexOfRoleSlug);
            final String _tmpRoleName;
            _tmpRoleName = _cursor.getString(_cursorIndexOfRoleName);
            final Integer _tmpTotalExpenses;
            // Counts go through getInt, so they must fit an int to read back unchanged.
            if (_cursor.isNull(_cursorIndexOfTotalExpenses)) {
              _tmpTotalExpenses = null;
            } else {
              _tmpTotalExpenses = _cursor.getInt(_cursorIndexOfTotalExpenses);
            }
            final Integer _tmpTotalReports;
            if (_cursor.isNull(_cursorIndexOfTotalReports)) {
              _tmpTotalReports = null;
            } else {
              _tmpTotalReports = _cursor.getInt(_cursorIndexOfTotalReports);
            }
            final String _tmpSubscriptionPlan;
            _tmpSubscriptionPlan = _cursor.getString(_cursorIndexOfSubscriptionPlan);
            // The argument order must match UserRoom's constructor; two String fields in swapped
            // positions would still compile but land in the wrong properties.
            _result = new UserRoom(_tmpId,_tmpToken,_tmpEmail,_tmpName,_tmpLastName,_tmpIsStaff,_tmpProfilePhotoUrl,_tmpOrganizationId,_tmpOrganizationName,_tmpOrganizationLogoUrl,_tmpBaseCurrency,_tmpRoleId,_tmpRoleSlug,_tmpRoleName,_tmpTotalExpenses,_tmpTotalReports,_tmpSubscriptionPlan);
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
        // The pooled query is returned only when this callable is garbage-collected, because it
        // must stay bound while the Maybe can still be subscribed.
        _statement.release();
      }
    });
  }
}
