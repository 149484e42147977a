/*
 * Maps Profile objects to rows of the Profile table and back through a Room database, covering
 * inserting, updating, deleting by id or in full, and several reads. Writes run in a transaction
 * on the shared __db: they begin it, run one statement, mark success and end it, so a thrown error
 * rolls the change back. Statement text lives in objects built once in the constructor and reused
 * through acquire and release, while reads borrow a pooled RoomSQLiteQuery, walk a Cursor and
 * rebuild each row as a new Profile, field by field. Nullable strings and udpFallback keep SQL
 * NULL, booleans travel as 1 or 0, and subscription passes through Profile.ProfileConverters in
 * both directions.
 */
package com.talvinor.android.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

/**
 * Implements Profile.ProfileDao. Every public method blocks the calling thread until SQLite
 * answers, and all of them share the one database handle held below.
 */
public final class ProfileDaoImpl implements Profile.ProfileDao {
  /**
   * Database every method runs against. Writes open and close transactions on it and reads pass it
   * to DBUtil.query, so it must stay open for as long as this object is used.
   */
  public final RoomDatabase __db;

  /**
   * Holds the INSERT text and the binder that copies a Profile into its 26 placeholders. Only
   * insert() drives it.
   */
  public final EntityInsertionAdapter<Profile> __insertionAdapterOfProfile;

  /**
   * Holds the UPDATE text and its binder. Unlike the insertion binder, it also fills a 27th
   * placeholder with the id for the WHERE clause. Only update() drives it, through handle.
   */
  public final EntityDeletionOrUpdateAdapter<Profile> __updateAdapterOfProfile;

  /**
   * Reusable compiled DELETE for a single id. Every acquire must be paired with a release, and
   * deleteById keeps that pairing by releasing in its finally block.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Reusable DELETE with no WHERE clause and no parameters, so running it removes every row of
   * Profile.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only stores the database and builds the four statement holders. No SQL runs here: each holder
   * supplies its text through createQuery when its statement is needed.
   */
  public ProfileDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The column list in createQuery and the bind positions below must stay in the same order,
    // because SQLite matches each ? by position, not by column name.
    this.__insertionAdapterOfProfile = new EntityInsertionAdapter<Profile>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash fail the statement and throw, instead of replacing or
        // skipping the row. nullif(?, 0) turns a bound id of 0 into NULL before it reaches the
        // table, so SQLite may assign the key itself. Any other id is written exactly as given.
        return "INSERT OR ABORT INTO `Profile` (`id`,`name`,`host`,`remotePort`,`password`,`protocol`,`protocol_param`,`obfs`,`obfs_param`,`method`,`route`,`remoteDns`,`proxyApps`,`bypass`,`udpdns`,`url_group`,`ipv6`,`metered`,`individual`,`plugin`,`udpFallback`,`subscription`,`tx`,`rx`,`elapsed`,`userOrder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Profile value) {
        // id is bound raw. The nullif in the SQL, not this code, handles the case where id is 0.
        stmt.bindLong(1, value.getId());
        // Each nullable String gets bindNull when it is absent, because bindString rejects null.
        // The column then stores SQL NULL, and every reader below turns that back into a Java
        // null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getHost() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHost());
        }
        // remotePort is a primitive with no null check, so it is always bound as a number.
        stmt.bindLong(4, value.getRemotePort());
        if (value.getPassword() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPassword());
        }
        if (value.getProtocol() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProtocol());
        }
        if (value.getProtocolParam() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getProtocolParam());
        }
        if (value.getObfs() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getObfs());
        }
        if (value.getObfsParam() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getObfsParam());
        }
        if (value.getMethod() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMethod());
        }
        if (value.getRoute() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRoute());
        }
        if (value.getRemoteDns() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRemoteDns());
        }
        final int _tmp;
        // Booleans are stored as integers, with true as 1 and false as 0. For example, a Profile
        // whose proxyApps is true binds 1 at position 13.
        _tmp = value.getProxyApps() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getBypass() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getUdpdns() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        // url_group is the value getByUrlGroup filters on. If it is null here, the row stores
        // NULL, and that query's equality test can never match it.
        if (value.getUrlGroup() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getUrlGroup());
        }
        final int _tmp_3;
        _tmp_3 = value.getIpv6() ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getMetered() ? 1 : 0;
        stmt.bindLong(18, _tmp_4);
        if (value.getIndividual() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getIndividual());
        }
        if (value.getPlugin() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPlugin());
        }
        // udpFallback is a boxed Long, so unlike the primitive counters it can be absent, and it
        // is then stored as NULL.
        if (value.getUdpFallback() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getUdpFallback());
        }
        final long _tmp_5;
        // subscription is not a type a column can hold directly.
        // ProfileConverters.fromSubscription turns it into a long before it is bound at position
        // 22, and the readers reverse this with toSubscription.
        _tmp_5 = Profile.ProfileConverters.fromSubscription(value.getSubscription());
        stmt.bindLong(22, _tmp_5);
        // tx, rx, elapsed and userOrder are primitives bound as longs in the last four positions,
        // 23 through 26.
        stmt.bindLong(23, value.getTx());
        stmt.bindLong(24, value.getRx());
        stmt.bindLong(25, value.getElapsed());
        stmt.bindLong(26, value.getUserOrder());
      }
    };
    // Used only by update(). Its statement rewrites every column of the matching row, so any field
    // left at a default on the passed Profile overwrites the stored value with that default or
    // with NULL.
    this.__updateAdapterOfProfile = new EntityDeletionOrUpdateAdapter<Profile>(__db) {
      @Override
      public String createQuery() {
        // SET includes id itself, bound from the same getter as the WHERE id, so the key is
        // rewritten with its own value. If no row has a matching id, nothing changes and the count
        // is 0. OR ABORT turns a constraint clash into an exception.
        return "UPDATE OR ABORT `Profile` SET `id` = ?,`name` = ?,`host` = ?,`remotePort` = ?,`password` = ?,`protocol` = ?,`protocol_param` = ?,`obfs` = ?,`obfs_param` = ?,`method` = ?,`route` = ?,`remoteDns` = ?,`proxyApps` = ?,`bypass` = ?,`udpdns` = ?,`url_group` = ?,`ipv6` = ?,`metered` = ?,`individual` = ?,`plugin` = ?,`udpFallback` = ?,`subscription` = ?,`tx` = ?,`rx` = ?,`elapsed` = ?,`userOrder` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Profile value) {
        // Positions 1 to 26 are bound exactly as in the insertion binder; only position 27 is new.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getHost() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHost());
        }
        stmt.bindLong(4, value.getRemotePort());
        if (value.getPassword() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPassword());
        }
        if (value.getProtocol() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProtocol());
        }
        if (value.getProtocolParam() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getProtocolParam());
        }
        if (value.getObfs() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getObfs());
        }
        if (value.getObfsParam() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getObfsParam());
        }
        if (value.getMethod() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMethod());
        }
        if (value.getRoute() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRoute());
        }
        if (value.getRemoteDns() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRemoteDns());
        }
        // The boolean encoding matches insert, so a flag written by either path reads back as the
        // same true or false.
        final int _tmp;
        _tmp = value.getProxyApps() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getBypass() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getUdpdns() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        if (value.getUrlGroup() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getUrlGroup());
        }
        final int _tmp_3;
        _tmp_3 = value.getIpv6() ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getMetered() ? 1 : 0;
        stmt.bindLong(18, _tmp_4);
        if (value.getIndividual() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getIndividual());
        }
        if (value.getPlugin() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPlugin());
        }
        if (value.getUdpFallback() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getUdpFallback());
        }
        final long _tmp_5;
        // Uses the same converter as insert, so a subscription written by either path is decoded
        // the same way by toSubscription.
        _tmp_5 = Profile.ProfileConverters.fromSubscription(value.getSubscription());
        stmt.bindLong(22, _tmp_5);
        stmt.bindLong(23, value.getTx());
        stmt.bindLong(24, value.getRx());
        stmt.bindLong(25, value.getElapsed());
        stmt.bindLong(26, value.getUserOrder());
        // Position 27 feeds WHERE `id` = ? and selects the row. For example, a Profile with id 7
        // changes only the row whose id is 7.
        stmt.bindLong(27, value.getId());
      }
    };
    // Statement reused across deleteById calls. Its single placeholder is bound fresh on each
    // call.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM `Profile` WHERE `id` = ?";
        return _query;
      }
    };
    // Reused across deleteAll calls. createQuery returns the same text every time, so the compiled
    // form can be kept.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM `Profile`";
        return _query;
      }
    };
  }

  @Override
  public int deleteById(final long uid) {
    // Room check that throws if this blocking call is made inside a suspending transaction on the
    // same database.
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. It must be released after use, which the
    // finally block does even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    // The id is bound before the transaction opens. Binding on every call overwrites whatever id
    // the previous caller left on the shared statement.
    _stmt.bindLong(1, uid);
    // The single statement runs in its own transaction. If setTransactionSuccessful is never
    // reached, endTransaction rolls the delete back.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows the DELETE removed.
      final int _result = _stmt.executeUpdateDelete();
      // Marking success before returning is what lets endTransaction commit. An exception from
      // executeUpdateDelete skips this line, and the delete is undone.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction runs first, so the statement goes back for reuse only after the transaction
      // has been committed or rolled back.
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // There is no bind step because this statement has no placeholders.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      // The same commit rule as deleteById applies: reaching this line is the only path to a
      // commit.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public long insert(final Profile value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId acquires the adapter's statement, binds the value through bind above,
      // runs it and releases the statement again.
      final long _result = __insertionAdapterOfProfile.insertAndReturnId(value);
      // The commit happens only after an id has come back, so a failed insert stores nothing.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Profile profile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle binds the profile through the update adapter, runs the UPDATE and returns the
      // changed-row count, which becomes the result.
      _total += __updateAdapterOfProfile.handle(profile);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Long getMaxUserOrder() {
    final String _sql = "SELECT MAX(`userOrder`) + 1 FROM `Profile`";
    // Borrows a pooled query object sized for zero arguments. The release in the finally block
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passing false and null to DBUtil.query means the cursor is not copied and no cancellation
    // signal is attached.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // An aggregate without GROUP BY always yields one row, so moveToFirst succeeds here. The
      // else branch only covers a cursor that comes back with no rows.
      if (_cursor.moveToFirst()) {
        final Long _tmp;
        // isNull catches the empty-table case. Without it, getLong would read that NULL as 0 and
        // the caller could not tell it apart from a real value.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, on success and on exception
      // alike.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Profile> getAllOrdered() {
    final String _sql = "SELECT * FROM `Profile` ORDER BY `userOrder`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is missing, so a table lacking any of these 26 columns fails here instead of
      // returning half-filled Profiles.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfRemotePort = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePort");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfProtocolParam = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_param");
      final int _cursorIndexOfObfs = CursorUtil.getColumnIndexOrThrow(_cursor, "obfs");
      final int _cursorIndexOfObfsParam = CursorUtil.getColumnIndexOrThrow(_cursor, "obfs_param");
      final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
      final int _cursorIndexOfRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "route");
      final int _cursorIndexOfRemoteDns = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDns");
      final int _cursorIndexOfProxyApps = CursorUtil.getColumnIndexOrThrow(_cursor, "proxyApps");
      final int _cursorIndexOfBypass = CursorUtil.getColumnIndexOrThrow(_cursor, "bypass");
      final int _cursorIndexOfUdpdns = CursorUtil.getColumnIndexOrThrow(_cursor, "udpdns");
      final int _cursorIndexOfUrlGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "url_group");
      final int _cursorIndexOfIpv6 = CursorUtil.getColumnIndexOrThrow(_cursor, "ipv6");
      final int _cursorIndexOfMetered = CursorUtil.getColumnIndexOrThrow(_cursor, "metered");
      final int _cursorIndexOfIndividual = CursorUtil.getColumnIndexOrThrow(_cursor, "individual");
      final int _cursorIndexOfPlugin = CursorUtil.getColumnIndexOrThrow(_cursor, "plugin");
      final int _cursorIndexOfUdpFallback = CursorUtil.getColumnIndexOrThrow(_cursor, "udpFallback");
      final int _cursorIndexOfSubscription = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription");
      final int _cursorIndexOfTx = CursorUtil.getColumnIndexOrThrow(_cursor, "tx");
      final int _cursorIndexOfRx = CursorUtil.getColumnIndexOrThrow(_cursor, "rx");
      final int _cursorIndexOfElapsed = CursorUtil.getColumnIndexOrThrow(_cursor, "elapsed");
      final int _cursorIndexOfUserOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "userOrder");
      // getCount presizes the list. An empty table yields an empty list, never null.
      final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
      // moveToNext starts from before the first row and visits each row exactly once.
      while (_cursor.moveToNext()) {
        final Profile _item;
        // Each row fills a fresh Profile through its setters, so the returned objects share no
        // state with each other or with the cursor.
        _item = new Profile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        // A SQL NULL in a text column becomes a Java null; otherwise getString reads the stored
        // text.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpHost;
        if (_cursor.isNull(_cursorIndexOfHost)) {
          _tmpHost = null;
        } else {
          _tmpHost = _cursor.getString(_cursorIndexOfHost);
        }
        _item.setHost(_tmpHost);
        final int _tmpRemotePort;
        // remotePort is read with getInt into a primitive int, with no null check.
        _tmpRemotePort = _cursor.getInt(_cursorIndexOfRemotePort);
        _item.setRemotePort(_tmpRemotePort);
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        _item.setPassword(_tmpPassword);
        final String _tmpProtocol;
        if (_cursor.isNull(_cursorIndexOfProtocol)) {
          _tmpProtocol = null;
        } else {
          _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
        }
        _item.setProtocol(_tmpProtocol);
        final String _tmpProtocolParam;
        if (_cursor.isNull(_cursorIndexOfProtocolParam)) {
          _tmpProtocolParam = null;
        } else {
          _tmpProtocolParam = _cursor.getString(_cursorIndexOfProtocolParam);
        }
        _item.setProtocolParam(_tmpProtocolParam);
        final String _tmpObfs;
        if (_cursor.isNull(_cursorIndexOfObfs)) {
          _tmpObfs = null;
        } else {
          _tmpObfs = _cursor.getString(_cursorIndexOfObfs);
        }
        _item.setObfs(_tmpObfs);
        final String _tmpObfsParam;
        if (_cursor.isNull(_cursorIndexOfObfsParam)) {
          _tmpObfsParam = null;
        } else {
          _tmpObfsParam = _cursor.getString(_cursorIndexOfObfsParam);
        }
        _item.setObfsParam(_tmpObfsParam);
        final String _tmpMethod;
        if (_cursor.isNull(_cursorIndexOfMethod)) {
          _tmpMethod = null;
        } else {
          _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
        }
        _item.setMethod(_tmpMethod);
        final String _tmpRoute;
        if (_cursor.isNull(_cursorIndexOfRoute)) {
          _tmpRoute = null;
        } else {
          _tmpRoute = _cursor.getString(_cursorIndexOfRoute);
        }
        _item.setRoute(_tmpRoute);
        final String _tmpRemoteDns;
        if (_cursor.isNull(_cursorIndexOfRemoteDns)) {
          _tmpRemoteDns = null;
        } else {
          _tmpRemoteDns = _cursor.getString(_cursorIndexOfRemoteDns);
        }
        _item.setRemoteDns(_tmpRemoteDns);
        final boolean _tmpProxyApps;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProxyApps);
        // Integer columns turn back into booleans by comparison with 0. The 1 written by the
        // binders reads as true, and any other nonzero value, such as 2, also reads as true.
        _tmpProxyApps = _tmp != 0;
        _item.setProxyApps(_tmpProxyApps);
        final boolean _tmpBypass;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBypass);
        _tmpBypass = _tmp_1 != 0;
        _item.setBypass(_tmpBypass);
        final boolean _tmpUdpdns;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUdpdns);
        _tmpUdpdns = _tmp_2 != 0;
        _item.setUdpdns(_tmpUdpdns);
        final String _tmpUrlGroup;
        if (_cursor.isNull(_cursorIndexOfUrlGroup)) {
          _tmpUrlGroup = null;
        } else {
          _tmpUrlGroup = _cursor.getString(_cursorIndexOfUrlGroup);
        }
        _item.setUrlGroup(_tmpUrlGroup);
        final boolean _tmpIpv6;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIpv6);
        _tmpIpv6 = _tmp_3 != 0;
        _item.setIpv6(_tmpIpv6);
        final boolean _tmpMetered;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfMetered);
        _tmpMetered = _tmp_4 != 0;
        _item.setMetered(_tmpMetered);
        final String _tmpIndividual;
        if (_cursor.isNull(_cursorIndexOfIndividual)) {
          _tmpIndividual = null;
        } else {
          _tmpIndividual = _cursor.getString(_cursorIndexOfIndividual);
        }
        _item.setIndividual(_tmpIndividual);
        final String _tmpPlugin;
        if (_cursor.isNull(_cursorIndexOfPlugin)) {
          _tmpPlugin = null;
        } else {
          _tmpPlugin = _cursor.getString(_cursorIndexOfPlugin);
        }
        _item.setPlugin(_tmpPlugin);
        final Long _tmpUdpFallback;
        // udpFallback keeps the difference between NULL and a number by reading into a boxed Long.
        if (_cursor.isNull(_cursorIndexOfUdpFallback)) {
          _tmpUdpFallback = null;
        } else {
          _tmpUdpFallback = _cursor.getLong(_cursorIndexOfUdpFallback);
        }
        _item.setUdpFallback(_tmpUdpFallback);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSubscription);
        // subscription is read as an int and handed to ProfileConverters.toSubscription, the
        // counterpart of the fromSubscription used when writing.
        _item.setSubscription(Profile.ProfileConverters.toSubscription(_tmp_5));
        final long _tmpTx;
        _tmpTx = _cursor.getLong(_cursorIndexOfTx);
        _item.setTx(_tmpTx);
        final long _tmpRx;
        _tmpRx = _cursor.getLong(_cursorIndexOfRx);
        _item.setRx(_tmpRx);
        final long _tmpElapsed;
        _tmpElapsed = _cursor.getLong(_cursorIndexOfElapsed);
        _item.setElapsed(_tmpElapsed);
        final long _tmpUserOrder;
        // userOrder is copied back onto the Profile and is also the sort key of this query.
        _tmpUserOrder = _cursor.getLong(_cursorIndexOfUserOrder);
        _item.setUserOrder(_tmpUserOrder);
        // Rows are appended in cursor order, which here is userOrder order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Profile> getAll() {
    final String _sql = "SELECT * FROM `Profile`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are matched by name, so a different column order in the table does no harm; only
      // the presence of each column matters.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfRemotePort = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePort");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfProtocolParam = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_param");
      final int _cursorIndexOfObfs = CursorUtil.getColumnIndexOrThrow(_cursor, "obfs");
      final int _cursorIndexOfObfsParam = CursorUtil.getColumnIndexOrThrow(_cursor, "obfs_param");
      final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
      final int _cursorIndexOfRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "route");
      final int _cursorIndexOfRemoteDns = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDns");
      final int _cursorIndexOfProxyApps = CursorUtil.getColumnIndexOrThrow(_cursor, "proxyApps");
      final int _cursorIndexOfBypass = CursorUtil.getColumnIndexOrThrow(_cursor, "bypass");
      final int _cursorIndexOfUdpdns = CursorUtil.getColumnIndexOrThrow(_cursor, "udpdns");
      final int _cursorIndexOfUrlGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "url_group");
      final int _cursorIndexOfIpv6 = CursorUtil.getColumnIndexOrThrow(_cursor, "ipv6");
      final int _cursorIndexOfMetered = CursorUtil.getColumnIndexOrThrow(_cursor, "metered");
      final int _cursorIndexOfIndividual = CursorUtil.getColumnIndexOrThrow(_cursor, "individual");
      final int _cursorIndexOfPlugin = CursorUtil.getColumnIndexOrThrow(_cursor, "plugin");
      final int _cursorIndexOfUdpFallback = CursorUtil.getColumnIndexOrThrow(_cursor, "udpFallback");
      final int _cursorIndexOfSubscription = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription");
      final int _cursorIndexOfTx = CursorUtil.getColumnIndexOrThrow(_cursor, "tx");
      final int _cursorIndexOfRx = CursorUtil.getColumnIndexOrThrow(_cursor, "rx");
      final int _cursorIndexOfElapsed = CursorUtil.getColumnIndexOrThrow(_cursor, "elapsed");
      final int _cursorIndexOfUserOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "userOrder");
      final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Profile _item;
        // The mapping matches getAllOrdered field by field. A change to Profile's columns has to
        // be made in all four readers and both binders of this class.
        _item = new Profile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpHost;
        if (_cursor.isNull(_cursorIndexOfHost)) {
          _tmpHost = null;
        } else {
          _tmpHost = _cursor.getString(_cursorIndexOfHost);
        }
        _item.setHost(_tmpHost);
        final int _tmpRemotePort;
        _tmpRemotePort = _cursor.getInt(_cursorIndexOfRemotePort);
        _item.setRemotePort(_tmpRemotePort);
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        _item.setPassword(_tmpPassword);
        final String _tmpProtocol;
        if (_cursor.isNull(_cursorIndexOfProtocol)) {
          _tmpProtocol = null;
        } else {
          _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
        }
        _item.setProtocol(_tmpProtocol);
        final String _tmpProtocolParam;
        if (_cursor.isNull(_cursorIndexOfProtocolParam)) {
          _tmpProtocolParam = null;
        } else {
          _tmpProtocolParam = _cursor.getString(_cursorIndexOfProtocolParam);
        }
        _item.setProtocolParam(_tmpProtocolParam);
        final String _tmpObfs;
        if (_cursor.isNull(_cursorIndexOfObfs)) {
          _tmpObfs = null;
        } else {
          _tmpObfs = _cursor.getString(_cursorIndexOfObfs);
        }
        _item.setObfs(_tmpObfs);
        final String _tmpObfsParam;
        if (_cursor.isNull(_cursorIndexOfObfsParam)) {
          _tmpObfsParam = null;
        } else {
          _tmpObfsParam = _cursor.getString(_cursorIndexOfObfsParam);
        }
        _item.setObfsParam(_tmpObfsParam);
        final String _tmpMethod;
        if (_cursor.isNull(_cursorIndexOfMethod)) {
          _tmpMethod = null;
        } else {
          _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
        }
        _item.setMethod(_tmpMethod);
        final String _tmpRoute;
        if (_cursor.isNull(_cursorIndexOfRoute)) {
          _tmpRoute = null;
        } else {
          _tmpRoute = _cursor.getString(_cursorIndexOfRoute);
        }
        _item.setRoute(_tmpRoute);
        final String _tmpRemoteDns;
        if (_cursor.isNull(_cursorIndexOfRemoteDns)) {
          _tmpRemoteDns = null;
        } else {
          _tmpRemoteDns = _cursor.getString(_cursorIndexOfRemoteDns);
        }
        _item.setRemoteDns(_tmpRemoteDns);
        final boolean _tmpProxyApps;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProxyApps);
        // A stored 0 yields false and anything else yields true, the reverse of the 1-or-0
        // encoding used by the binders.
        _tmpProxyApps = _tmp != 0;
        _item.setProxyApps(_tmpProxyApps);
        final boolean _tmpBypass;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBypass);
        _tmpBypass = _tmp_1 != 0;
        _item.setBypass(_tmpBypass);
        final boolean _tmpUdpdns;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUdpdns);
        _tmpUdpdns = _tmp_2 != 0;
        _item.setUdpdns(_tmpUdpdns);
        final String _tmpUrlGroup;
        if (_cursor.isNull(_cursorIndexOfUrlGroup)) {
          _tmpUrlGroup = null;
        } else {
          _tmpUrlGroup = _cursor.getString(_cursorIndexOfUrlGroup);
        }
        _item.setUrlGroup(_tmpUrlGroup);
        final boolean _tmpIpv6;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIpv6);
        _tmpIpv6 = _tmp_3 != 0;
        _item.setIpv6(_tmpIpv6);
        final boolean _tmpMetered;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfMetered);
        _tmpMetered = _tmp_4 != 0;
        _item.setMetered(_tmpMetered);
        final String _tmpIndividual;
        if (_cursor.isNull(_cursorIndexOfIndividual)) {
          _tmpIndividual = null;
        } else {
          _tmpIndividual = _cursor.getString(_cursorIndexOfIndividual);
        }
        _item.setIndividual(_tmpIndividual);
        final String _tmpPlugin;
        if (_cursor.isNull(_cursorIndexOfPlugin)) {
          _tmpPlugin = null;
        } else {
          _tmpPlugin = _cursor.getString(_cursorIndexOfPlugin);
        }
        _item.setPlugin(_tmpPlugin);
        final Long _tmpUdpFallback;
        if (_cursor.isNull(_cursorIndexOfUdpFallback)) {
          _tmpUdpFallback = null;
        } else {
          _tmpUdpFallback = _cursor.getLong(_cursorIndexOfUdpFallback);
        }
        _item.setUdpFallback(_tmpUdpFallback);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSubscription);
        // The converter call sits between the int read and the setter, so Profile only ever holds
        // the decoded subscription.
        _item.setSubscription(Profile.ProfileConverters.toSubscription(_tmp_5));
        final long _tmpTx;
        _tmpTx = _cursor.getLong(_cursorIndexOfTx);
        _item.setTx(_tmpTx);
        final long _tmpRx;
        _tmpRx = _cursor.getLong(_cursorIndexOfRx);
        _item.setRx(_tmpRx);
        final long _tmpElapsed;
        _tmpElapsed = _cursor.getLong(_cursorIndexOfElapsed);
        _item.setElapsed(_tmpElapsed);
        final long _tmpUserOrder;
        _tmpUserOrder = _cursor.getLong(_cursorIndexOfUserOrder);
        _item.setUserOrder(_tmpUserOrder);
        // The append order follows the cursor, which this query leaves unsorted.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean exists() {
    final String _sql = "SELECT 1 FROM `Profile` LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // The else branch is the empty-table path, where moveToFirst fails.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Profile> getByUrlGroup(final String id) {
    final String _sql = "SELECT * FROM `Profile` WHERE `url_group` = ?";
    // The query object is sized for one argument, and that placeholder at position 1 is bound
    // before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A nullable argument is bound with bindNull rather than bindString, because bindString
    // rejects null.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfRemotePort = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePort");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfProtocolParam = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_param");
      final int _cursorIndexOfObfs = CursorUtil.getColumnIndexOrThrow(_cursor, "obfs");
      final int _cursorIndexOfObfsParam = CursorUtil.getColumnIndexOrThrow(_cursor, "obfs_param");
      final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
      final int _cursorIndexOfRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "route");
      final int _cursorIndexOfRemoteDns = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDns");
      final int _cursorIndexOfProxyApps = CursorUtil.getColumnIndexOrThrow(_cursor, "proxyApps");
      final int _cursorIndexOfBypass = CursorUtil.getColumnIndexOrThrow(_cursor, "bypass");
      final int _cursorIndexOfUdpdns = CursorUtil.getColumnIndexOrThrow(_cursor, "udpdns");
      final int _cursorIndexOfUrlGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "url_group");
      final int _cursorIndexOfIpv6 = CursorUtil.getColumnIndexOrThrow(_cursor, "ipv6");
      final int _cursorIndexOfMetered = CursorUtil.getColumnIndexOrThrow(_cursor, "metered");
      final int _cursorIndexOfIndividual = CursorUtil.getColumnIndexOrThrow(_cursor, "individual");
      final int _cursorIndexOfPlugin = CursorUtil.getColumnIndexOrThrow(_cursor, "plugin");
      final int _cursorIndexOfUdpFallback = CursorUtil.getColumnIndexOrThrow(_cursor, "udpFallback");
      final int _cursorIndexOfSubscription = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription");
      final int _cursorIndexOfTx = CursorUtil.getColumnIndexOrThrow(_cursor, "tx");
      final int _cursorIndexOfRx = CursorUtil.getColumnIndexOrThrow(_cursor, "rx");
      final int _cursorIndexOfElapsed = CursorUtil.getColumnIndexOrThrow(_cursor, "elapsed");
      final int _cursorIndexOfUserOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "userOrder");
      // A group with no members gives an empty, non-null list.
      final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Profile _item_1;
        _item_1 = new Profile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item_1.setName(_tmpName);
        final String _tmpHost;
        if (_cursor.isNull(_cursorIndexOfHost)) {
          _tmpHost = null;
        } else {
          _tmpHost = _cursor.getString(_cursorIndexOfHost);
        }
        _item_1.setHost(_tmpHost);
        final int _tmpRemotePort;
        _tmpRemotePort = _cursor.getInt(_cursorIndexOfRemotePort);
        _item_1.setRemotePort(_tmpRemotePort);
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        _item_1.setPassword(_tmpPassword);
        final String _tmpProtocol;
        if (_cursor.isNull(_cursorIndexOfProtocol)) {
          _tmpProtocol = null;
        } else {
          _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
        }
        _item_1.setProtocol(_tmpProtocol);
        final String _tmpProtocolParam;
        if (_cursor.isNull(_cursorIndexOfProtocolParam)) {
          _tmpProtocolParam = null;
        } else {
          _tmpProtocolParam = _cursor.getString(_cursorIndexOfProtocolParam);
        }
        _item_1.setProtocolParam(_tmpProtocolParam);
        final String _tmpObfs;
        if (_cursor.isNull(_cursorIndexOfObfs)) {
          _tmpObfs = null;
        } else {
          _tmpObfs = _cursor.getString(_cursorIndexOfObfs);
        }
        _item_1.setObfs(_tmpObfs);
        final String _tmpObfsParam;
        if (_cursor.isNull(_cursorIndexOfObfsParam)) {
          _tmpObfsParam = null;
        } else {
          _tmpObfsParam = _cursor.getString(_cursorIndexOfObfsParam);
        }
        _item_1.setObfsParam(_tmpObfsParam);
        final String _tmpMethod;
        if (_cursor.isNull(_cursorIndexOfMethod)) {
          _tmpMethod = null;
        } else {
          _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
        }
        _item_1.setMethod(_tmpMethod);
        final String _tmpRoute;
        if (_cursor.isNull(_cursorIndexOfRoute)) {
          _tmpRoute = null;
        } else {
          _tmpRoute = _cursor.getString(_cursorIndexOfRoute);
        }
        _item_1.setRoute(_tmpRoute);
        final String _tmpRemoteDns;
        if (_cursor.isNull(_cursorIndexOfRemoteDns)) {
          _tmpRemoteDns = null;
        } else {
          _tmpRemoteDns = _cursor.getString(_cursorIndexOfRemoteDns);
        }
        _item_1.setRemoteDns(_tmpRemoteDns);
        final boolean _tmpProxyApps;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProxyApps);
        _tmpProxyApps = _tmp != 0;
        _item_1.setProxyApps(_tmpProxyApps);
        final boolean _tmpBypass;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBypass);
        _tmpBypass = _tmp_1 != 0;
        _item_1.setBypass(_tmpBypass);
        final boolean _tmpUdpdns;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUdpdns);
        _tmpUdpdns = _tmp_2 != 0;
        _item_1.setUdpdns(_tmpUdpdns);
        final String _tmpUrlGroup;
        if (_cursor.isNull(_cursorIndexOfUrlGroup)) {
          _tmpUrlGroup = null;
        } else {
          _tmpUrlGroup = _cursor.getString(_cursorIndexOfUrlGroup);
        }
        _item_1.setUrlGroup(_tmpUrlGroup);
        final boolean _tmpIpv6;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIpv6);
        _tmpIpv6 = _tmp_3 != 0;
        _item_1.setIpv6(_tmpIpv6);
        final boolean _tmpMetered;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfMetered);
        _tmpMetered = _tmp_4 != 0;
        _item_1.setMetered(_tmpMetered);
        final String _tmpIndividual;
        if (_cursor.isNull(_cursorIndexOfIndividual)) {
          _tmpIndividual = null;
        } else {
          _tmpIndividual = _cursor.getString(_cursorIndexOfIndividual);
        }
        _item_1.setIndividual(_tmpIndividual);
        final String _tmpPlugin;
        if (_cursor.isNull(_cursorIndexOfPlugin)) {
          _tmpPlugin = null;
        } else {
          _tmpPlugin = _cursor.getString(_cursorIndexOfPlugin);
        }
        _item_1.setPlugin(_tmpPlugin);
        final Long _tmpUdpFallback;
        if (_cursor.isNull(_cursorIndexOfUdpFallback)) {
          _tmpUdpFallback = null;
        } else {
          _tmpUdpFallback = _cursor.getLong(_cursorIndexOfUdpFallback);
        }
        _item_1.setUdpFallback(_tmpUdpFallback);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSubscription);
        _item_1.setSubscription(Profile.ProfileConverters.toSubscription(_tmp_5));
        final long _tmpTx;
        _tmpTx = _cursor.getLong(_cursorIndexOfTx);
        _item_1.setTx(_tmpTx);
        final long _tmpRx;
        _tmpRx = _cursor.getLong(_cursorIndexOfRx);
        _item_1.setRx(_tmpRx);
        final long _tmpElapsed;
        _tmpElapsed = _cursor.getLong(_cursorIndexOfElapsed);
        _item_1.setElapsed(_tmpElapsed);
        final long _tmpUserOrder;
        _tmpUserOrder = _cursor.getLong(_cursorIndexOfUserOrder);
        _item_1.setUserOrder(_tmpUserOrder);
        // Rows are added in cursor order, so callers needing a stable order must sort the list
        // themselves.
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Profile getById(final long uid) {
    final String _sql = "SELECT * FROM `Profile` WHERE `id` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // uid is bound as a long at position 1, matching the long id column written by the binders.
    _statement.bindLong(1, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfRemotePort = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePort");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfProtocolParam = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_param");
      final int _cursorIndexOfObfs = CursorUtil.getColumnIndexOrThrow(_cursor, "obfs");
      final int _cursorIndexOfObfsParam = CursorUtil.getColumnIndexOrThrow(_cursor, "obfs_param");
      final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
      final int _cursorIndexOfRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "route");
      final int _cursorIndexOfRemoteDns = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDns");
      final int _cursorIndexOfProxyApps = CursorUtil.getColumnIndexOrThrow(_cursor, "proxyApps");
      final int _cursorIndexOfBypass = CursorUtil.getColumnIndexOrThrow(_cursor, "bypass");
      final int _cursorIndexOfUdpdns = CursorUtil.getColumnIndexOrThrow(_cursor, "udpdns");
      final int _cursorIndexOfUrlGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "url_group");
      final int _cursorIndexOfIpv6 = CursorUtil.getColumnIndexOrThrow(_cursor, "ipv6");
      final int _cursorIndexOfMetered = CursorUtil.getColumnIndexOrThrow(_cursor, "metered");
      final int _cursorIndexOfIndividual = CursorUtil.getColumnIndexOrThrow(_cursor, "individual");
      final int _cursorIndexOfPlugin = CursorUtil.getColumnIndexOrThrow(_cursor, "plugin");
      final int _cursorIndexOfUdpFallback = CursorUtil.getColumnIndexOrThrow(_cursor, "udpFallback");
      final int _cursorIndexOfSubscription = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription");
      final int _cursorIndexOfTx = CursorUtil.getColumnIndexOrThrow(_cursor, "tx");
      final int _cursorIndexOfRx = CursorUtil.getColumnIndexOrThrow(_cursor, "rx");
      final int _cursorIndexOfElapsed = CursorUtil.getColumnIndexOrThrow(_cursor, "elapsed");
      final int _cursorIndexOfUserOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "userOrder");
      final Profile _result;
      // Only the first row is read. If several rows shared the id, the rest would be ignored; an
      // empty result makes moveToFirst fail and leaves _result null.
      if (_cursor.moveToFirst()) {
        // The Profile is created only once a row is known to exist, so no empty object is ever
        // returned.
        _result = new Profile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpHost;
        if (_cursor.isNull(_cursorIndexOfHost)) {
          _tmpHost = null;
        } else {
          _tmpHost = _cursor.getString(_cursorIndexOfHost);
        }
        _result.setHost(_tmpHost);
        final int _tmpRemotePort;
        _tmpRemotePort = _cursor.getInt(_cursorIndexOfRemotePort);
        _result.setRemotePort(_tmpRemotePort);
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        _result.setPassword(_tmpPassword);
        final String _tmpProtocol;
        if (_cursor.isNull(_cursorIndexOfProtocol)) {
          _tmpProtocol = null;
        } else {
          _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
        }
        _result.setProtocol(_tmpProtocol);
        final String _tmpProtocolParam;
        if (_cursor.isNull(_cursorIndexOfProtocolParam)) {
          _tmpProtocolParam = null;
        } else {
          _tmpProtocolParam = _cursor.getString(_cursorIndexOfProtocolParam);
        }
        _result.setProtocolParam(_tmpProtocolParam);
        final String _tmpObfs;
        if (_cursor.isNull(_cursorIndexOfObfs)) {
          _tmpObfs = null;
        } else {
          _tmpObfs = _cursor.getString(_cursorIndexOfObfs);
        }
        _result.setObfs(_tmpObfs);
        final String _tmpObfsParam;
        if (_cursor.isNull(_cursorIndexOfObfsParam)) {
          _tmpObfsParam = null;
        } else {
          _tmpObfsParam = _cursor.getString(_cursorIndexOfObfsParam);
        }
        _result.setObfsParam(_tmpObfsParam);
        final String _tmpMethod;
        if (_cursor.isNull(_cursorIndexOfMethod)) {
          _tmpMethod = null;
        } else {
          _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
        }
        _result.setMethod(_tmpMethod);
        final String _tmpRoute;
        if (_cursor.isNull(_cursorIndexOfRoute)) {
          _tmpRoute = null;
        } else {
          _tmpRoute = _cursor.getString(_cursorIndexOfRoute);
        }
        _result.setRoute(_tmpRoute);
        final String _tmpRemoteDns;
        if (_cursor.isNull(_cursorIndexOfRemoteDns)) {
          _tmpRemoteDns = null;
        } else {
          _tmpRemoteDns = _cursor.getString(_cursorIndexOfRemoteDns);
        }
        _result.setRemoteDns(_tmpRemoteDns);
        final boolean _tmpProxyApps;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProxyApps);
        _tmpProxyApps = _tmp != 0;
        _result.setProxyApps(_tmpProxyApps);
        final boolean _tmpBypass;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBypass);
        _tmpBypass = _tmp_1 != 0;
        _result.setBypass(_tmpBypass);
        final boolean _tmpUdpdns;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUdpdns);
        _tmpUdpdns = _tmp_2 != 0;
        _result.setUdpdns(_tmpUdpdns);
        final String _tmpUrlGroup;
        if (_cursor.isNull(_cursorIndexOfUrlGroup)) {
          _tmpUrlGroup = null;
        } else {
          _tmpUrlGroup = _cursor.getString(_cursorIndexOfUrlGroup);
        }
        _result.setUrlGroup(_tmpUrlGroup);
        final boolean _tmpIpv6;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIpv6);
        _tmpIpv6 = _tmp_3 != 0;
        _result.setIpv6(_tmpIpv6);
        final boolean _tmpMetered;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfMetered);
        _tmpMetered = _tmp_4 != 0;
        _result.setMetered(_tmpMetered);
        final String _tmpIndividual;
        if (_cursor.isNull(_cursorIndexOfIndividual)) {
          _tmpIndividual = null;
        } else {
          _tmpIndividual = _cursor.getString(_cursorIndexOfIndividual);
        }
        _result.setIndividual(_tmpIndividual);
        final String _tmpPlugin;
        if (_cursor.isNull(_cursorIndexOfPlugin)) {
          _tmpPlugin = null;
        } else {
          _tmpPlugin = _cursor.getString(_cursorIndexOfPlugin);
        }
        _result.setPlugin(_tmpPlugin);
        final Long _tmpUdpFallback;
        if (_cursor.isNull(_cursorIndexOfUdpFallback)) {
          _tmpUdpFallback = null;
        } else {
          _tmpUdpFallback = _cursor.getLong(_cursorIndexOfUdpFallback);
        }
        _result.setUdpFallback(_tmpUdpFallback);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSubscription);
        _result.setSubscription(Profile.ProfileConverters.toSubscription(_tmp_5));
        final long _tmpTx;
        _tmpTx = _cursor.getLong(_cursorIndexOfTx);
        _result.setTx(_tmpTx);
        final long _tmpRx;
        _tmpRx = _cursor.getLong(_cursorIndexOfRx);
        _result.setRx(_tmpRx);
        final long _tmpElapsed;
        _tmpElapsed = _cursor.getLong(_cursorIndexOfElapsed);
        _result.setElapsed(_tmpElapsed);
        final long _tmpUserOrder;
        _tmpUserOrder = _cursor.getLong(_cursorIndexOfUserOrder);
        _result.setUserOrder(_tmpUserOrder);
      } else {
        // The no-match case returns null rather than throwing, so callers must check for it.
        _result = null;
      }
      // The caller gets either a fully populated Profile or null, never a partly filled one,
      // because every setter runs before this return.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns Collections.emptyList(), a shared immutable list, so adding a class to the result
   * throws UnsupportedOperationException.
   */
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }
}
