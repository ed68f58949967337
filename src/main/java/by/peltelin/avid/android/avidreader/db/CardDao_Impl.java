/*
 * Stores and reads Card rows in the SQLite table Card through Room, implementing CardDao. The
 * constructor prepares an insertion adapter, a delete-by-uid adapter and three shared
 * UPDATE/DELETE statements against the RoomDatabase held in __db. Every suspending write hands a
 * Callable to CoroutinesRoom.execute, which runs it inside a beginTransaction,
 * setTransactionSuccessful, endTransaction bracket. Reads bind their arguments into a pooled
 * RoomSQLiteQuery, walk the cursor and copy all thirty columns onto new Card objects through
 * setters. Two reads return a Flow that re-runs its query whenever the card table changes; the
 * others are blocking calls that refuse to run inside a suspending transaction.
 */
package by.peltelin.avid.android.avidreader.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Binds Card objects to SQL parameters by position and reads them back from cursor columns by
 * name. The column list in the INSERT, the thirty bind positions and the thirty
 * getColumnIndexOrThrow lookups in each read must all name the same columns in step. Adding a Card
 * field therefore means touching the INSERT text, the bind method and every mapping block below. A
 * column missing from the table makes the reads throw, and a wrong position makes the insert store
 * a value under the wrong column.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CardDao_Impl implements CardDao {
  // The database that every adapter, shared statement and query in this class runs against. It
  // also owns the transactions opened by the write methods and the change tracking that drives the
  // two Flow queries. All fields below are built from it in the constructor and never reassigned.
  private final RoomDatabase __db;

  // Holds the INSERT text and binds one Card into it per row. Both insert and insertAll go through
  // this single adapter, so the column order in its SQL is the only place that decides where each
  // Card field is stored.
  private final EntityInsertionAdapter<Card> __insertionAdapterOfCard;

  // Deletes by uid only, because its bind method binds uid and nothing else. The other fields of
  // the Card passed to delete play no part in choosing the row, so a Card with stale text fields
  // but the right uid still removes the stored row.
  private final EntityDeletionOrUpdateAdapter<Card> __deletionAdapterOfCard;

  // Shared statement behind updateApiKey, obtained with acquire and handed back with release on
  // every call, so the compiled UPDATE can be reused across calls instead of being rebuilt each
  // time.
  private final SharedSQLiteStatement __preparedStmtOfUpdateApiKey;

  // Shared statement behind clearAllCards. It uses the same acquire and release cycle as the other
  // shared statements.
  private final SharedSQLiteStatement __preparedStmtOfClearAllCards;

  // Shared statement behind clearRegistrations. It uses the same acquire and release cycle as the
  // other shared statements.
  private final SharedSQLiteStatement __preparedStmtOfClearRegistrations;

  // Only supplies SQL text and binding code. Each adapter and shared statement returns its query
  // from createQuery when it is first acquired by a DAO method, so constructing this object runs
  // no SQL against __db.
  public CardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCard = new EntityInsertionAdapter<Card>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes the bind positions below: uid is 1, serial 2, and so on up to
        // photo at 30. nullif(?, 0) turns a uid of 0 into NULL, while any other value passes
        // through. For example, uid 0 is written as NULL and uid 12 is written as 12. OR ABORT
        // makes a constraint conflict fail the statement with an exception instead of replacing or
        // skipping the existing row.
        return "INSERT OR ABORT INTO `Card` (`uid`,`serial`,`nameBe`,`nameRu`,`nameLa`,`lich`,`cfg`,`so`,`ds`,`dsc`,`eid_dg1`,`eid_dg2`,`eid_dg3`,`eid_dg4`,`eid_dg5`,`esign_name`,`esign_cert01`,`esign_skid01`,`esign_cert11`,`esign_skid11`,`mrtd_com`,`mrtd_sod`,`mrtd_dg1`,`mrtd_dg2`,`mrtd_dg11`,`mrtd_dg12`,`mrtd_dg14`,`mrtd_dg15`,`apiKey`,`photo`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Card value) {
        // uid has no null branch and is always bound at position 1. The 0-to-NULL rule lives
        // inside the SQL's nullif, not here, so changing it means editing the INSERT text rather
        // than this line.
        stmt.bindLong(1, value.getUid());
        // Every text field follows this shape. A null getter result binds SQL NULL, and any other
        // value is bound as text at the position of its column in the INSERT list. For example, a
        // Card with only serial set binds text at 2 and NULL at positions 3 through 30.
        if (value.getSerial() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSerial());
        }
        if (value.getNameBe() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNameBe());
        }
        if (value.getNameRu() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNameRu());
        }
        if (value.getNameLa() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNameLa());
        }
        if (value.getLich() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLich());
        }
        if (value.getCfg() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCfg());
        }
        if (value.getSo() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSo());
        }
        if (value.getDs() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDs());
        }
        if (value.getDsc() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDsc());
        }
        // The eid_ columns take positions 11 to 15 in the same order as the INSERT list. Their
        // contents are bound as strings with no checks or conversion.
        if (value.getEid_dg1() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getEid_dg1());
        }
        if (value.getEid_dg2() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getEid_dg2());
        }
        if (value.getEid_dg3() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getEid_dg3());
        }
        if (value.getEid_dg4() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEid_dg4());
        }
        if (value.getEid_dg5() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getEid_dg5());
        }
        // The esign_ columns take positions 16 to 20, and the mrtd_ columns that follow take 21 to
        // 28. Keeping these getter calls in the same sequence as the column list is what keeps
        // each value under its own column.
        if (value.getEsign_name() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getEsign_name());
        }
        if (value.getEsign_cert01() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getEsign_cert01());
        }
        if (value.getEsign_skid01() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getEsign_skid01());
        }
        if (value.getEsign_cert11() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getEsign_cert11());
        }
        if (value.getEsign_skid11() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getEsign_skid11());
        }
        if (value.getMrtd_com() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getMrtd_com());
        }
        if (value.getMrtd_sod() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getMrtd_sod());
        }
        if (value.getMrtd_dg1() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getMrtd_dg1());
        }
        if (value.getMrtd_dg2() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getMrtd_dg2());
        }
        if (value.getMrtd_dg11() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getMrtd_dg11());
        }
        if (value.getMrtd_dg12() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getMrtd_dg12());
        }
        if (value.getMrtd_dg14() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getMrtd_dg14());
        }
        if (value.getMrtd_dg15() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getMrtd_dg15());
        }
        // apiKey is bound like the other text fields. A Card inserted with a null apiKey therefore
        // stores NULL, which updateApiKey can later overwrite and clearRegistrations replaces with
        // an empty string.
        if (value.getApiKey() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getApiKey());
        }
        // photo is bound as text at the last position, 30, so whatever string Card holds is stored
        // as given rather than as a blob.
        if (value.getPhoto() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getPhoto());
        }
      }
    };
    // Delete adapter. handle, called from delete, binds the Card through the bind method below and
    // runs this statement once for that Card.
    this.__deletionAdapterOfCard = new EntityDeletionOrUpdateAdapter<Card>(__db) {
      @Override
      public String createQuery() {
        // Matches rows by uid. A Card whose uid is not in the table deletes nothing and raises no
        // error.
        return "DELETE FROM `Card` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Card value) {
        // The single placeholder takes uid. This matches the uid column the INSERT wrote, after
        // nullif mapped a 0 to NULL.
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__preparedStmtOfUpdateApiKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new apiKey and placeholder 2 is the serial. That is why
        // updateApiKey binds apiKey first even though its parameters arrive as serial, apiKey.
        // Every row with the given serial is changed, so two cards sharing a serial both receive
        // the key.
        final String _query = "UPDATE Card set apiKey = ? where serial = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllCards = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is removed while the table and its schema stay in place.
        final String _query = "DELETE FROM Card";
        return _query;
      }
    };
    this.__preparedStmtOfClearRegistrations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets apiKey on every row to an empty string rather than NULL and leaves all other
        // columns alone.
        final String _query = "UPDATE Card SET apiKey = ''";
        return _query;
      }
    };
  }

  // Suspending insert of one Card. The Continuation parameter and Object return are how a Kotlin
  // suspend function looks from Java. CoroutinesRoom.execute either returns the Callable's Unit
  // result or suspends and resumes $completion later. The true flag asks it to run the Callable as
  // a transaction.
  @Override
  public Object insert(final Card card, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Only when the insert returns without throwing is setTransactionSuccessful reached. An OR
        // ABORT failure therefore leaves endTransaction in the finally block to roll back, and the
        // exception travels out to the caller's coroutine.
        __db.beginTransaction();
        try {
          // Binds the card through the bind method above and executes the INSERT once. The
          // generated row id is not returned to the caller, since the method yields Unit.
          __insertionAdapterOfCard.insert(card);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // All cards go into one transaction, so either every row is inserted or, if any one fails, none
  // are. An empty array inserts nothing and the transaction still commits.
  @Override
  public Object insertAll(final Card[] cards, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter inserts the array's cards in array order, rebinding its statement for each
          // one. A failure partway leaves earlier rows uncommitted, because
          // setTransactionSuccessful is never reached.
          __insertionAdapterOfCard.insert(cards);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the row whose uid equals card's uid, inside its own transaction. The number of rows
  // removed is not reported, since the method returns Unit.
  @Override
  public Object delete(final Card card, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds only uid through the delete adapter's bind method, then executes the
          // DELETE.
          __deletionAdapterOfCard.handle(card);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes apiKey onto every card whose serial matches, using the shared statement built in the
  // constructor. Arguments are bound before the transaction opens. The statement is handed back in
  // the same finally block that ends the transaction, so it is returned even when the update
  // throws.
  @Override
  public Object updateApiKey(final String serial, final String apiKey,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateApiKey.acquire();
        int _argIndex = 1;
        // A null apiKey binds NULL, clearing the key on matching rows instead of failing.
        if (apiKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, apiKey);
        }
        _argIndex = 2;
        // A null serial binds NULL. Because serial = NULL is never true in SQL, no row is updated
        // in that case.
        if (serial == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, serial);
        }
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns how many rows changed, but that count is dropped, so
          // callers cannot tell whether any serial matched.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Returns the shared statement after endTransaction, so the next updateApiKey call can
          // acquire it again.
          __preparedStmtOfUpdateApiKey.release(_stmt);
        }
      }
    }, $completion);
  }

  // Empties the Card table in one transaction, reusing the shared DELETE statement.
  @Override
  public Object clearAllCards(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllCards.acquire();
        __db.beginTransaction();
        try {
          // The changed-row count is dropped here too. An already empty table simply commits with
          // nothing removed.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Returns the shared statement even when the delete throws, so a later clearAllCards can
          // acquire it.
          __preparedStmtOfClearAllCards.release(_stmt);
        }
      }
    }, $completion);
  }

  // Replaces apiKey with an empty string on every card in one transaction. Afterwards, every Card
  // read back carries a non-null, empty apiKey until updateApiKey sets a new one.
  @Override
  public Object clearRegistrations(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearRegistrations.acquire();
        __db.beginTransaction();
        try {
          // Runs the shared UPDATE once for the whole table; no arguments need binding because the
          // SQL has no placeholders.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Returns the shared statement whether or not the update succeeded.
          __preparedStmtOfClearRegistrations.release(_stmt);
        }
      }
    }, $completion);
  }

  // Blocking count of all rows. assertNotSuspendingTransaction makes it throw when called from
  // inside a suspending transaction rather than running there.
  @Override
  public int getCardCount() {
    final String _sql = "SELECT count(*) FROM card";
    // acquire takes a pooled query object sized for zero arguments. It has to go back through
    // release, which the finally block does after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means no copy of the cursor is made, and null means no cancellation signal. The cursor
    // stays open until the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields exactly one row, so with an empty table the row itself holds 0. The
      // fallback 0 covers only a cursor with no rows at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a Flow that emits the whole table, highest uid first, and re-queries whenever the card
  // table is written through this database. Building the Flow runs no SQL; the first query runs
  // when it is collected.
  @Override
  public Flow<List<Card>> getAll() {
    final String _sql = "SELECT * FROM card ORDER BY uid desc";
    // One RoomSQLiteQuery serves every re-run of the Flow. It is acquired once here, outside the
    // Callable, rather than per emission.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means each re-run is not wrapped in a transaction. The table list decides which writes
    // trigger a new emission; writes to other tables do not.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"card"}, new Callable<List<Card>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<Card> call() throws Exception {
        // Each emission opens a fresh cursor over the reused statement and closes it in finally,
        // so a long-lived collector holds no cursor between emissions.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once per run, before the row loop. A missing
          // column throws here before any Card is built; for example, without a photo column the
          // whole emission would fail.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
          final int _cursorIndexOfNameBe = CursorUtil.getColumnIndexOrThrow(_cursor, "nameBe");
          final int _cursorIndexOfNameRu = CursorUtil.getColumnIndexOrThrow(_cursor, "nameRu");
          final int _cursorIndexOfNameLa = CursorUtil.getColumnIndexOrThrow(_cursor, "nameLa");
          final int _cursorIndexOfLich = CursorUtil.getColumnIndexOrThrow(_cursor, "lich");
          final int _cursorIndexOfCfg = CursorUtil.getColumnIndexOrThrow(_cursor, "cfg");
          final int _cursorIndexOfSo = CursorUtil.getColumnIndexOrThrow(_cursor, "so");
          final int _cursorIndexOfDs = CursorUtil.getColumnIndexOrThrow(_cursor, "ds");
          final int _cursorIndexOfDsc = CursorUtil.getColumnIndexOrThrow(_cursor, "dsc");
          final int _cursorIndexOfEidDg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg1");
          final int _cursorIndexOfEidDg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg2");
          final int _cursorIndexOfEidDg3 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg3");
          final int _cursorIndexOfEidDg4 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg4");
          final int _cursorIndexOfEidDg5 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg5");
          final int _cursorIndexOfEsignName = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_name");
          final int _cursorIndexOfEsignCert01 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_cert01");
          final int _cursorIndexOfEsignSkid01 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_skid01");
          final int _cursorIndexOfEsignCert11 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_cert11");
          final int _cursorIndexOfEsignSkid11 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_skid11");
          final int _cursorIndexOfMrtdCom = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_com");
          final int _cursorIndexOfMrtdSod = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_sod");
          final int _cursorIndexOfMrtdDg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg1");
          final int _cursorIndexOfMrtdDg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg2");
          final int _cursorIndexOfMrtdDg11 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg11");
          final int _cursorIndexOfMrtdDg12 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg12");
          final int _cursorIndexOfMrtdDg14 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg14");
          final int _cursorIndexOfMrtdDg15 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg15");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
          final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
          // The list is sized to the cursor's row count, so adding one Card per row never regrows
          // it.
          final List<Card> _result = new ArrayList<Card>(_cursor.getCount());
          // moveToNext starts before the first row, so an empty table produces an empty list,
          // never null.
          while(_cursor.moveToNext()) {
            final Card _item;
            _item = new Card();
            final int _tmpUid;
            // uid is read with getInt and no isNull test, unlike every text column that follows.
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final String _tmpSerial;
            // Each text column is tested with isNull first, so SQL NULL becomes Java null
            // explicitly, and the value is then handed to the matching setter. The remaining
            // twenty-eight text columns repeat this exact shape.
            if (_cursor.isNull(_cursorIndexOfSerial)) {
              _tmpSerial = null;
            } else {
              _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
            }
            _item.setSerial(_tmpSerial);
            final String _tmpNameBe;
            if (_cursor.isNull(_cursorIndexOfNameBe)) {
              _tmpNameBe = null;
            } else {
              _tmpNameBe = _cursor.getString(_cursorIndexOfNameBe);
            }
            _item.setNameBe(_tmpNameBe);
            final String _tmpNameRu;
            if (_cursor.isNull(_cursorIndexOfNameRu)) {
              _tmpNameRu = null;
            } else {
              _tmpNameRu = _cursor.getString(_cursorIndexOfNameRu);
            }
            _item.setNameRu(_tmpNameRu);
            final String _tmpNameLa;
            if (_cursor.isNull(_cursorIndexOfNameLa)) {
              _tmpNameLa = null;
            } else {
              _tmpNameLa = _cursor.getString(_cursorIndexOfNameLa);
            }
            _item.setNameLa(_tmpNameLa);
            final String _tmpLich;
            if (_cursor.isNull(_cursorIndexOfLich)) {
              _tmpLich = null;
            } else {
              _tmpLich = _cursor.getString(_cursorIndexOfLich);
            }
            _item.setLich(_tmpLich);
            final String _tmpCfg;
            if (_cursor.isNull(_cursorIndexOfCfg)) {
              _tmpCfg = null;
            } else {
              _tmpCfg = _cursor.getString(_cursorIndexOfCfg);
            }
            _item.setCfg(_tmpCfg);
            final String _tmpSo;
            if (_cursor.isNull(_cursorIndexOfSo)) {
              _tmpSo = null;
            } else {
              _tmpSo = _cursor.getString(_cursorIndexOfSo);
            }
            _item.setSo(_tmpSo);
            final String _tmpDs;
            if (_cursor.isNull(_cursorIndexOfDs)) {
              _tmpDs = null;
            } else {
              _tmpDs = _cursor.getString(_cursorIndexOfDs);
            }
            _item.setDs(_tmpDs);
            final String _tmpDsc;
            if (_cursor.isNull(_cursorIndexOfDsc)) {
              _tmpDsc = null;
            } else {
              _tmpDsc = _cursor.getString(_cursorIndexOfDsc);
            }
            _item.setDsc(_tmpDsc);
            // The eid_, esign_ and mrtd_ columns are copied one to one, in the INSERT's column
            // order. Nothing here checks or transforms their contents.
            final String _tmpEid_dg1;
            if (_cursor.isNull(_cursorIndexOfEidDg1)) {
              _tmpEid_dg1 = null;
            } else {
              _tmpEid_dg1 = _cursor.getString(_cursorIndexOfEidDg1);
            }
            _item.setEid_dg1(_tmpEid_dg1);
            final String _tmpEid_dg2;
            if (_cursor.isNull(_cursorIndexOfEidDg2)) {
              _tmpEid_dg2 = null;
            } else {
              _tmpEid_dg2 = _cursor.getString(_cursorIndexOfEidDg2);
            }
            _item.setEid_dg2(_tmpEid_dg2);
            final String _tmpEid_dg3;
            if (_cursor.isNull(_cursorIndexOfEidDg3)) {
              _tmpEid_dg3 = null;
            } else {
              _tmpEid_dg3 = _cursor.getString(_cursorIndexOfEidDg3);
            }
            _item.setEid_dg3(_tmpEid_dg3);
            final String _tmpEid_dg4;
            if (_cursor.isNull(_cursorIndexOfEidDg4)) {
              _tmpEid_dg4 = null;
            } else {
              _tmpEid_dg4 = _cursor.getString(_cursorIndexOfEidDg4);
            }
            _item.setEid_dg4(_tmpEid_dg4);
            final String _tmpEid_dg5;
            if (_cursor.isNull(_cursorIndexOfEidDg5)) {
              _tmpEid_dg5 = null;
            } else {
              _tmpEid_dg5 = _cursor.getString(_cursorIndexOfEidDg5);
            }
            _item.setEid_dg5(_tmpEid_dg5);
            final String _tmpEsign_name;
            if (_cursor.isNull(_cursorIndexOfEsignName)) {
              _tmpEsign_name = null;
            } else {
              _tmpEsign_name = _cursor.getString(_cursorIndexOfEsignName);
            }
            _item.setEsign_name(_tmpEsign_name);
            final String _tmpEsign_cert01;
            if (_cursor.isNull(_cursorIndexOfEsignCert01)) {
              _tmpEsign_cert01 = null;
            } else {
              _tmpEsign_cert01 = _cursor.getString(_cursorIndexOfEsignCert01);
            }
            _item.setEsign_cert01(_tmpEsign_cert01);
            final String _tmpEsign_skid01;
            if (_cursor.isNull(_cursorIndexOfEsignSkid01)) {
              _tmpEsign_skid01 = null;
            } else {
              _tmpEsign_skid01 = _cursor.getString(_cursorIndexOfEsignSkid01);
            }
            _item.setEsign_skid01(_tmpEsign_skid01);
            final String _tmpEsign_cert11;
            if (_cursor.isNull(_cursorIndexOfEsignCert11)) {
              _tmpEsign_cert11 = null;
            } else {
              _tmpEsign_cert11 = _cursor.getString(_cursorIndexOfEsignCert11);
            }
            _item.setEsign_cert11(_tmpEsign_cert11);
            final String _tmpEsign_skid11;
            if (_cursor.isNull(_cursorIndexOfEsignSkid11)) {
              _tmpEsign_skid11 = null;
            } else {
              _tmpEsign_skid11 = _cursor.getString(_cursorIndexOfEsignSkid11);
            }
            _item.setEsign_skid11(_tmpEsign_skid11);
            final String _tmpMrtd_com;
            if (_cursor.isNull(_cursorIndexOfMrtdCom)) {
              _tmpMrtd_com = null;
            } else {
              _tmpMrtd_com = _cursor.getString(_cursorIndexOfMrtdCom);
            }
            _item.setMrtd_com(_tmpMrtd_com);
            final String _tmpMrtd_sod;
            if (_cursor.isNull(_cursorIndexOfMrtdSod)) {
              _tmpMrtd_sod = null;
            } else {
              _tmpMrtd_sod = _cursor.getString(_cursorIndexOfMrtdSod);
            }
            _item.setMrtd_sod(_tmpMrtd_sod);
            final String _tmpMrtd_dg1;
            if (_cursor.isNull(_cursorIndexOfMrtdDg1)) {
              _tmpMrtd_dg1 = null;
            } else {
              _tmpMrtd_dg1 = _cursor.getString(_cursorIndexOfMrtdDg1);
            }
            _item.setMrtd_dg1(_tmpMrtd_dg1);
            final String _tmpMrtd_dg2;
            if (_cursor.isNull(_cursorIndexOfMrtdDg2)) {
              _tmpMrtd_dg2 = null;
            } else {
              _tmpMrtd_dg2 = _cursor.getString(_cursorIndexOfMrtdDg2);
            }
            _item.setMrtd_dg2(_tmpMrtd_dg2);
            final String _tmpMrtd_dg11;
            if (_cursor.isNull(_cursorIndexOfMrtdDg11)) {
              _tmpMrtd_dg11 = null;
            } else {
              _tmpMrtd_dg11 = _cursor.getString(_cursorIndexOfMrtdDg11);
            }
            _item.setMrtd_dg11(_tmpMrtd_dg11);
            final String _tmpMrtd_dg12;
            if (_cursor.isNull(_cursorIndexOfMrtdDg12)) {
              _tmpMrtd_dg12 = null;
            } else {
              _tmpMrtd_dg12 = _cursor.getString(_cursorIndexOfMrtdDg12);
            }
            _item.setMrtd_dg12(_tmpMrtd_dg12);
            final String _tmpMrtd_dg14;
            if (_cursor.isNull(_cursorIndexOfMrtdDg14)) {
              _tmpMrtd_dg14 = null;
            } else {
              _tmpMrtd_dg14 = _cursor.getString(_cursorIndexOfMrtdDg14);
            }
            _item.setMrtd_dg14(_tmpMrtd_dg14);
            final String _tmpMrtd_dg15;
            if (_cursor.isNull(_cursorIndexOfMrtdDg15)) {
              _tmpMrtd_dg15 = null;
            } else {
              _tmpMrtd_dg15 = _cursor.getString(_cursorIndexOfMrtdDg15);
            }
            _item.setMrtd_dg15(_tmpMrtd_dg15);
            final String _tmpApiKey;
            if (_cursor.isNull(_cursorIndexOfApiKey)) {
              _tmpApiKey = null;
            } else {
              _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            }
            // apiKey comes back as stored: NULL as null, and an empty string after
            // clearRegistrations as an empty string.
            _item.setApiKey(_tmpApiKey);
            final String _tmpPhoto;
            if (_cursor.isNull(_cursorIndexOfPhoto)) {
              _tmpPhoto = null;
            } else {
              _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
            }
            _item.setPhoto(_tmpPhoto);
            // Each row becomes its own new Card, so later changes to one list entry never affect
            // another or the database.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Flow of all cards with the given serial. Their order is not guaranteed, since the SQL has no
  // ORDER BY. It emits a list, so zero, one or several matches all fit.
  @Override
  public Flow<List<Card>> getBySerial(final String serial) {
    final String _sql = "SELECT * FROM card WHERE serial = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The serial is bound once, before the Flow is built, so every re-run filters by this same
    // value. A null serial binds NULL, and then every emission is an empty list.
    int _argIndex = 1;
    if (serial == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serial);
    }
    // Re-runs on any change to the card table, even a change that does not touch the requested
    // serial, so collectors can receive repeated equal lists.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"card"}, new Callable<List<Card>>() {
      @Override
      protected void finalize() {
        // Same release-on-finalize scheme as getAll, because this bound statement also serves
        // every re-run.
        _statement.release();
      }

      @Override
      public List<Card> call() throws Exception {
        // Each run reads the current rows for the bound serial; rows inserted or deleted since the
        // last emission show up in the next one.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
          final int _cursorIndexOfNameBe = CursorUtil.getColumnIndexOrThrow(_cursor, "nameBe");
          final int _cursorIndexOfNameRu = CursorUtil.getColumnIndexOrThrow(_cursor, "nameRu");
          final int _cursorIndexOfNameLa = CursorUtil.getColumnIndexOrThrow(_cursor, "nameLa");
          final int _cursorIndexOfLich = CursorUtil.getColumnIndexOrThrow(_cursor, "lich");
          final int _cursorIndexOfCfg = CursorUtil.getColumnIndexOrThrow(_cursor, "cfg");
          final int _cursorIndexOfSo = CursorUtil.getColumnIndexOrThrow(_cursor, "so");
          final int _cursorIndexOfDs = CursorUtil.getColumnIndexOrThrow(_cursor, "ds");
          final int _cursorIndexOfDsc = CursorUtil.getColumnIndexOrThrow(_cursor, "dsc");
          final int _cursorIndexOfEidDg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg1");
          final int _cursorIndexOfEidDg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg2");
          final int _cursorIndexOfEidDg3 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg3");
          final int _cursorIndexOfEidDg4 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg4");
          final int _cursorIndexOfEidDg5 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg5");
          final int _cursorIndexOfEsignName = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_name");
          final int _cursorIndexOfEsignCert01 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_cert01");
          final int _cursorIndexOfEsignSkid01 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_skid01");
          final int _cursorIndexOfEsignCert11 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_cert11");
          final int _cursorIndexOfEsignSkid11 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_skid11");
          final int _cursorIndexOfMrtdCom = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_com");
          final int _cursorIndexOfMrtdSod = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_sod");
          final int _cursorIndexOfMrtdDg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg1");
          final int _cursorIndexOfMrtdDg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg2");
          final int _cursorIndexOfMrtdDg11 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg11");
          final int _cursorIndexOfMrtdDg12 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg12");
          final int _cursorIndexOfMrtdDg14 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg14");
          final int _cursorIndexOfMrtdDg15 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg15");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
          final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
          // The list is sized to the number of matching rows, which is usually small when serials
          // are distinct.
          final List<Card> _result = new ArrayList<Card>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Card _item;
            _item = new Card();
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final String _tmpSerial;
            if (_cursor.isNull(_cursorIndexOfSerial)) {
              _tmpSerial = null;
            } else {
              // Every row read here has a serial equal to the bound argument, because the WHERE
              // clause already filtered on it.
              _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
            }
            _item.setSerial(_tmpSerial);
            final String _tmpNameBe;
            if (_cursor.isNull(_cursorIndexOfNameBe)) {
              _tmpNameBe = null;
            } else {
              _tmpNameBe = _cursor.getString(_cursorIndexOfNameBe);
            }
            _item.setNameBe(_tmpNameBe);
            final String _tmpNameRu;
            if (_cursor.isNull(_cursorIndexOfNameRu)) {
              _tmpNameRu = null;
            } else {
              _tmpNameRu = _cursor.getString(_cursorIndexOfNameRu);
            }
            _item.setNameRu(_tmpNameRu);
            final String _tmpNameLa;
            if (_cursor.isNull(_cursorIndexOfNameLa)) {
              _tmpNameLa = null;
            } else {
              _tmpNameLa = _cursor.getString(_cursorIndexOfNameLa);
            }
            _item.setNameLa(_tmpNameLa);
            final String _tmpLich;
            if (_cursor.isNull(_cursorIndexOfLich)) {
              _tmpLich = null;
            } else {
              _tmpLich = _cursor.getString(_cursorIndexOfLich);
            }
            _item.setLich(_tmpLich);
            final String _tmpCfg;
            if (_cursor.isNull(_cursorIndexOfCfg)) {
              _tmpCfg = null;
            } else {
              _tmpCfg = _cursor.getString(_cursorIndexOfCfg);
            }
            _item.setCfg(_tmpCfg);
            final String _tmpSo;
            if (_cursor.isNull(_cursorIndexOfSo)) {
              _tmpSo = null;
            } else {
              _tmpSo = _cursor.getString(_cursorIndexOfSo);
            }
            _item.setSo(_tmpSo);
            final String _tmpDs;
            if (_cursor.isNull(_cursorIndexOfDs)) {
              _tmpDs = null;
            } else {
              _tmpDs = _cursor.getString(_cursorIndexOfDs);
            }
            _item.setDs(_tmpDs);
            final String _tmpDsc;
            if (_cursor.isNull(_cursorIndexOfDsc)) {
              _tmpDsc = null;
            } else {
              _tmpDsc = _cursor.getString(_cursorIndexOfDsc);
            }
            _item.setDsc(_tmpDsc);
            final String _tmpEid_dg1;
            if (_cursor.isNull(_cursorIndexOfEidDg1)) {
              _tmpEid_dg1 = null;
            } else {
              _tmpEid_dg1 = _cursor.getString(_cursorIndexOfEidDg1);
            }
            _item.setEid_dg1(_tmpEid_dg1);
            final String _tmpEid_dg2;
            if (_cursor.isNull(_cursorIndexOfEidDg2)) {
              _tmpEid_dg2 = null;
            } else {
              _tmpEid_dg2 = _cursor.getString(_cursorIndexOfEidDg2);
            }
            _item.setEid_dg2(_tmpEid_dg2);
            final String _tmpEid_dg3;
            if (_cursor.isNull(_cursorIndexOfEidDg3)) {
              _tmpEid_dg3 = null;
            } else {
              _tmpEid_dg3 = _cursor.getString(_cursorIndexOfEidDg3);
            }
            _item.setEid_dg3(_tmpEid_dg3);
            final String _tmpEid_dg4;
            if (_cursor.isNull(_cursorIndexOfEidDg4)) {
              _tmpEid_dg4 = null;
            } else {
              _tmpEid_dg4 = _cursor.getString(_cursorIndexOfEidDg4);
            }
            _item.setEid_dg4(_tmpEid_dg4);
            final String _tmpEid_dg5;
            if (_cursor.isNull(_cursorIndexOfEidDg5)) {
              _tmpEid_dg5 = null;
            } else {
              _tmpEid_dg5 = _cursor.getString(_cursorIndexOfEidDg5);
            }
            _item.setEid_dg5(_tmpEid_dg5);
            final String _tmpEsign_name;
            if (_cursor.isNull(_cursorIndexOfEsignName)) {
              _tmpEsign_name = null;
            } else {
              _tmpEsign_name = _cursor.getString(_cursorIndexOfEsignName);
            }
            _item.setEsign_name(_tmpEsign_name);
            final String _tmpEsign_cert01;
            if (_cursor.isNull(_cursorIndexOfEsignCert01)) {
              _tmpEsign_cert01 = null;
            } else {
              _tmpEsign_cert01 = _cursor.getString(_cursorIndexOfEsignCert01);
            }
            _item.setEsign_cert01(_tmpEsign_cert01);
            final String _tmpEsign_skid01;
            if (_cursor.isNull(_cursorIndexOfEsignSkid01)) {
              _tmpEsign_skid01 = null;
            } else {
              _tmpEsign_skid01 = _cursor.getString(_cursorIndexOfEsignSkid01);
            }
            _item.setEsign_skid01(_tmpEsign_skid01);
            final String _tmpEsign_cert11;
            if (_cursor.isNull(_cursorIndexOfEsignCert11)) {
              _tmpEsign_cert11 = null;
            } else {
              _tmpEsign_cert11 = _cursor.getString(_cursorIndexOfEsignCert11);
            }
            _item.setEsign_cert11(_tmpEsign_cert11);
            final String _tmpEsign_skid11;
            if (_cursor.isNull(_cursorIndexOfEsignSkid11)) {
              _tmpEsign_skid11 = null;
            } else {
              _tmpEsign_skid11 = _cursor.getString(_cursorIndexOfEsignSkid11);
            }
            _item.setEsign_skid11(_tmpEsign_skid11);
            final String _tmpMrtd_com;
            if (_cursor.isNull(_cursorIndexOfMrtdCom)) {
              _tmpMrtd_com = null;
            } else {
              _tmpMrtd_com = _cursor.getString(_cursorIndexOfMrtdCom);
            }
            _item.setMrtd_com(_tmpMrtd_com);
            final String _tmpMrtd_sod;
            if (_cursor.isNull(_cursorIndexOfMrtdSod)) {
              _tmpMrtd_sod = null;
            } else {
              _tmpMrtd_sod = _cursor.getString(_cursorIndexOfMrtdSod);
            }
            _item.setMrtd_sod(_tmpMrtd_sod);
            final String _tmpMrtd_dg1;
            if (_cursor.isNull(_cursorIndexOfMrtdDg1)) {
              _tmpMrtd_dg1 = null;
            } else {
              _tmpMrtd_dg1 = _cursor.getString(_cursorIndexOfMrtdDg1);
            }
            _item.setMrtd_dg1(_tmpMrtd_dg1);
            final String _tmpMrtd_dg2;
            if (_cursor.isNull(_cursorIndexOfMrtdDg2)) {
              _tmpMrtd_dg2 = null;
            } else {
              _tmpMrtd_dg2 = _cursor.getString(_cursorIndexOfMrtdDg2);
            }
            _item.setMrtd_dg2(_tmpMrtd_dg2);
            final String _tmpMrtd_dg11;
            if (_cursor.isNull(_cursorIndexOfMrtdDg11)) {
              _tmpMrtd_dg11 = null;
            } else {
              _tmpMrtd_dg11 = _cursor.getString(_cursorIndexOfMrtdDg11);
            }
            _item.setMrtd_dg11(_tmpMrtd_dg11);
            final String _tmpMrtd_dg12;
            if (_cursor.isNull(_cursorIndexOfMrtdDg12)) {
              _tmpMrtd_dg12 = null;
            } else {
              _tmpMrtd_dg12 = _cursor.getString(_cursorIndexOfMrtdDg12);
            }
            _item.setMrtd_dg12(_tmpMrtd_dg12);
            final String _tmpMrtd_dg14;
            if (_cursor.isNull(_cursorIndexOfMrtdDg14)) {
              _tmpMrtd_dg14 = null;
            } else {
              _tmpMrtd_dg14 = _cursor.getString(_cursorIndexOfMrtdDg14);
            }
            _item.setMrtd_dg14(_tmpMrtd_dg14);
            final String _tmpMrtd_dg15;
            if (_cursor.isNull(_cursorIndexOfMrtdDg15)) {
              _tmpMrtd_dg15 = null;
            } else {
              _tmpMrtd_dg15 = _cursor.getString(_cursorIndexOfMrtdDg15);
            }
            _item.setMrtd_dg15(_tmpMrtd_dg15);
            final String _tmpApiKey;
            if (_cursor.isNull(_cursorIndexOfApiKey)) {
              _tmpApiKey = null;
            } else {
              _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            }
            _item.setApiKey(_tmpApiKey);
            final String _tmpPhoto;
            if (_cursor.isNull(_cursorIndexOfPhoto)) {
              _tmpPhoto = null;
            } else {
              _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
            }
            _item.setPhoto(_tmpPhoto);
            // All matching rows are returned; the DAO does not reduce them to a single card,
            // unlike loadBySerial.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Blocking lookup of several cards by uid. The SQL is assembled at call time because the IN list
  // needs one placeholder per id. For example, ids {3, 8, 5} give SELECT * FROM card WHERE uid IN
  // (?,?,?), with 3 bound at 1, 8 at 2 and 5 at 3.
  @Override
  public List<Card> loadAllByIds(final int[] cardIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM card ");
    _stringBuilder.append("WHERE uid IN (");
    // Reading length means a null array throws NullPointerException before any SQL is built. An
    // empty array produces an IN () list with no arguments bound.
    final int _inputSize = cardIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the id count, so the pooled query reserves exactly one slot per
    // placeholder.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in array order. A duplicate id just repeats a placeholder value and still
    // yields that row once, because IN tests membership.
    for (int _item : cardIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Same blocking-call guard as getCardCount. It runs only after the statement is fully built
    // and bound.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
      final int _cursorIndexOfNameBe = CursorUtil.getColumnIndexOrThrow(_cursor, "nameBe");
      final int _cursorIndexOfNameRu = CursorUtil.getColumnIndexOrThrow(_cursor, "nameRu");
      final int _cursorIndexOfNameLa = CursorUtil.getColumnIndexOrThrow(_cursor, "nameLa");
      final int _cursorIndexOfLich = CursorUtil.getColumnIndexOrThrow(_cursor, "lich");
      final int _cursorIndexOfCfg = CursorUtil.getColumnIndexOrThrow(_cursor, "cfg");
      final int _cursorIndexOfSo = CursorUtil.getColumnIndexOrThrow(_cursor, "so");
      final int _cursorIndexOfDs = CursorUtil.getColumnIndexOrThrow(_cursor, "ds");
      final int _cursorIndexOfDsc = CursorUtil.getColumnIndexOrThrow(_cursor, "dsc");
      final int _cursorIndexOfEidDg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg1");
      final int _cursorIndexOfEidDg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg2");
      final int _cursorIndexOfEidDg3 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg3");
      final int _cursorIndexOfEidDg4 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg4");
      final int _cursorIndexOfEidDg5 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg5");
      final int _cursorIndexOfEsignName = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_name");
      final int _cursorIndexOfEsignCert01 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_cert01");
      final int _cursorIndexOfEsignSkid01 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_skid01");
      final int _cursorIndexOfEsignCert11 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_cert11");
      final int _cursorIndexOfEsignSkid11 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_skid11");
      final int _cursorIndexOfMrtdCom = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_com");
      final int _cursorIndexOfMrtdSod = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_sod");
      final int _cursorIndexOfMrtdDg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg1");
      final int _cursorIndexOfMrtdDg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg2");
      final int _cursorIndexOfMrtdDg11 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg11");
      final int _cursorIndexOfMrtdDg12 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg12");
      final int _cursorIndexOfMrtdDg14 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg14");
      final int _cursorIndexOfMrtdDg15 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg15");
      final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      // Rows arrive in whatever order SQLite returns them, not in the order of cardIds, and ids
      // with no stored row are simply absent. The list can therefore be shorter than the input
      // array.
      final List<Card> _result = new ArrayList<Card>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Card _item_1;
        _item_1 = new Card();
        final int _tmpUid;
        // The uid read back here is always one of the values in cardIds, since the WHERE clause
        // limits rows to those ids.
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item_1.setUid(_tmpUid);
        final String _tmpSerial;
        if (_cursor.isNull(_cursorIndexOfSerial)) {
          _tmpSerial = null;
        } else {
          _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        }
        _item_1.setSerial(_tmpSerial);
        final String _tmpNameBe;
        if (_cursor.isNull(_cursorIndexOfNameBe)) {
          _tmpNameBe = null;
        } else {
          _tmpNameBe = _cursor.getString(_cursorIndexOfNameBe);
        }
        _item_1.setNameBe(_tmpNameBe);
        final String _tmpNameRu;
        if (_cursor.isNull(_cursorIndexOfNameRu)) {
          _tmpNameRu = null;
        } else {
          _tmpNameRu = _cursor.getString(_cursorIndexOfNameRu);
        }
        _item_1.setNameRu(_tmpNameRu);
        final String _tmpNameLa;
        if (_cursor.isNull(_cursorIndexOfNameLa)) {
          _tmpNameLa = null;
        } else {
          _tmpNameLa = _cursor.getString(_cursorIndexOfNameLa);
        }
        _item_1.setNameLa(_tmpNameLa);
        final String _tmpLich;
        if (_cursor.isNull(_cursorIndexOfLich)) {
          _tmpLich = null;
        } else {
          _tmpLich = _cursor.getString(_cursorIndexOfLich);
        }
        _item_1.setLich(_tmpLich);
        final String _tmpCfg;
        if (_cursor.isNull(_cursorIndexOfCfg)) {
          _tmpCfg = null;
        } else {
          _tmpCfg = _cursor.getString(_cursorIndexOfCfg);
        }
        _item_1.setCfg(_tmpCfg);
        final String _tmpSo;
        if (_cursor.isNull(_cursorIndexOfSo)) {
          _tmpSo = null;
        } else {
          _tmpSo = _cursor.getString(_cursorIndexOfSo);
        }
        _item_1.setSo(_tmpSo);
        final String _tmpDs;
        if (_cursor.isNull(_cursorIndexOfDs)) {
          _tmpDs = null;
        } else {
          _tmpDs = _cursor.getString(_cursorIndexOfDs);
        }
        _item_1.setDs(_tmpDs);
        final String _tmpDsc;
        if (_cursor.isNull(_cursorIndexOfDsc)) {
          _tmpDsc = null;
        } else {
          _tmpDsc = _cursor.getString(_cursorIndexOfDsc);
        }
        _item_1.setDsc(_tmpDsc);
        final String _tmpEid_dg1;
        if (_cursor.isNull(_cursorIndexOfEidDg1)) {
          _tmpEid_dg1 = null;
        } else {
          _tmpEid_dg1 = _cursor.getString(_cursorIndexOfEidDg1);
        }
        _item_1.setEid_dg1(_tmpEid_dg1);
        final String _tmpEid_dg2;
        if (_cursor.isNull(_cursorIndexOfEidDg2)) {
          _tmpEid_dg2 = null;
        } else {
          _tmpEid_dg2 = _cursor.getString(_cursorIndexOfEidDg2);
        }
        _item_1.setEid_dg2(_tmpEid_dg2);
        final String _tmpEid_dg3;
        if (_cursor.isNull(_cursorIndexOfEidDg3)) {
          _tmpEid_dg3 = null;
        } else {
          _tmpEid_dg3 = _cursor.getString(_cursorIndexOfEidDg3);
        }
        _item_1.setEid_dg3(_tmpEid_dg3);
        final String _tmpEid_dg4;
        if (_cursor.isNull(_cursorIndexOfEidDg4)) {
          _tmpEid_dg4 = null;
        } else {
          _tmpEid_dg4 = _cursor.getString(_cursorIndexOfEidDg4);
        }
        _item_1.setEid_dg4(_tmpEid_dg4);
        final String _tmpEid_dg5;
        if (_cursor.isNull(_cursorIndexOfEidDg5)) {
          _tmpEid_dg5 = null;
        } else {
          _tmpEid_dg5 = _cursor.getString(_cursorIndexOfEidDg5);
        }
        _item_1.setEid_dg5(_tmpEid_dg5);
        final String _tmpEsign_name;
        if (_cursor.isNull(_cursorIndexOfEsignName)) {
          _tmpEsign_name = null;
        } else {
          _tmpEsign_name = _cursor.getString(_cursorIndexOfEsignName);
        }
        _item_1.setEsign_name(_tmpEsign_name);
        final String _tmpEsign_cert01;
        if (_cursor.isNull(_cursorIndexOfEsignCert01)) {
          _tmpEsign_cert01 = null;
        } else {
          _tmpEsign_cert01 = _cursor.getString(_cursorIndexOfEsignCert01);
        }
        _item_1.setEsign_cert01(_tmpEsign_cert01);
        final String _tmpEsign_skid01;
        if (_cursor.isNull(_cursorIndexOfEsignSkid01)) {
          _tmpEsign_skid01 = null;
        } else {
          _tmpEsign_skid01 = _cursor.getString(_cursorIndexOfEsignSkid01);
        }
        _item_1.setEsign_skid01(_tmpEsign_skid01);
        final String _tmpEsign_cert11;
        if (_cursor.isNull(_cursorIndexOfEsignCert11)) {
          _tmpEsign_cert11 = null;
        } else {
          _tmpEsign_cert11 = _cursor.getString(_cursorIndexOfEsignCert11);
        }
        _item_1.setEsign_cert11(_tmpEsign_cert11);
        final String _tmpEsign_skid11;
        if (_cursor.isNull(_cursorIndexOfEsignSkid11)) {
          _tmpEsign_skid11 = null;
        } else {
          _tmpEsign_skid11 = _cursor.getString(_cursorIndexOfEsignSkid11);
        }
        _item_1.setEsign_skid11(_tmpEsign_skid11);
        final String _tmpMrtd_com;
        if (_cursor.isNull(_cursorIndexOfMrtdCom)) {
          _tmpMrtd_com = null;
        } else {
          _tmpMrtd_com = _cursor.getString(_cursorIndexOfMrtdCom);
        }
        _item_1.setMrtd_com(_tmpMrtd_com);
        final String _tmpMrtd_sod;
        if (_cursor.isNull(_cursorIndexOfMrtdSod)) {
          _tmpMrtd_sod = null;
        } else {
          _tmpMrtd_sod = _cursor.getString(_cursorIndexOfMrtdSod);
        }
        _item_1.setMrtd_sod(_tmpMrtd_sod);
        final String _tmpMrtd_dg1;
        if (_cursor.isNull(_cursorIndexOfMrtdDg1)) {
          _tmpMrtd_dg1 = null;
        } else {
          _tmpMrtd_dg1 = _cursor.getString(_cursorIndexOfMrtdDg1);
        }
        _item_1.setMrtd_dg1(_tmpMrtd_dg1);
        final String _tmpMrtd_dg2;
        if (_cursor.isNull(_cursorIndexOfMrtdDg2)) {
          _tmpMrtd_dg2 = null;
        } else {
          _tmpMrtd_dg2 = _cursor.getString(_cursorIndexOfMrtdDg2);
        }
        _item_1.setMrtd_dg2(_tmpMrtd_dg2);
        final String _tmpMrtd_dg11;
        if (_cursor.isNull(_cursorIndexOfMrtdDg11)) {
          _tmpMrtd_dg11 = null;
        } else {
          _tmpMrtd_dg11 = _cursor.getString(_cursorIndexOfMrtdDg11);
        }
        _item_1.setMrtd_dg11(_tmpMrtd_dg11);
        final String _tmpMrtd_dg12;
        if (_cursor.isNull(_cursorIndexOfMrtdDg12)) {
          _tmpMrtd_dg12 = null;
        } else {
          _tmpMrtd_dg12 = _cursor.getString(_cursorIndexOfMrtdDg12);
        }
        _item_1.setMrtd_dg12(_tmpMrtd_dg12);
        final String _tmpMrtd_dg14;
        if (_cursor.isNull(_cursorIndexOfMrtdDg14)) {
          _tmpMrtd_dg14 = null;
        } else {
          _tmpMrtd_dg14 = _cursor.getString(_cursorIndexOfMrtdDg14);
        }
        _item_1.setMrtd_dg14(_tmpMrtd_dg14);
        final String _tmpMrtd_dg15;
        if (_cursor.isNull(_cursorIndexOfMrtdDg15)) {
          _tmpMrtd_dg15 = null;
        } else {
          _tmpMrtd_dg15 = _cursor.getString(_cursorIndexOfMrtdDg15);
        }
        _item_1.setMrtd_dg15(_tmpMrtd_dg15);
        final String _tmpApiKey;
        if (_cursor.isNull(_cursorIndexOfApiKey)) {
          _tmpApiKey = null;
        } else {
          _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
        }
        _item_1.setApiKey(_tmpApiKey);
        final String _tmpPhoto;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmpPhoto = null;
        } else {
          _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        }
        _item_1.setPhoto(_tmpPhoto);
        _result.add(_item_1);
      }
      // The returned list is independent of the cursor, which is closed in the finally block just
      // after.
      return _result;
    } finally {
      _cursor.close();
      // The statement is released only after the cursor closes, because the cursor still reads
      // through it until then.
      _statement.release();
    }
  }

  // Blocking counterpart of getAll: the same SQL and the same highest-uid-first order, but
  // returned as a single snapshot list.
  @Override
  public List<Card> loadAll() {
    final String _sql = "SELECT * FROM card ORDER BY uid desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same blocking-call guard as the other synchronous reads.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
      final int _cursorIndexOfNameBe = CursorUtil.getColumnIndexOrThrow(_cursor, "nameBe");
      final int _cursorIndexOfNameRu = CursorUtil.getColumnIndexOrThrow(_cursor, "nameRu");
      final int _cursorIndexOfNameLa = CursorUtil.getColumnIndexOrThrow(_cursor, "nameLa");
      final int _cursorIndexOfLich = CursorUtil.getColumnIndexOrThrow(_cursor, "lich");
      final int _cursorIndexOfCfg = CursorUtil.getColumnIndexOrThrow(_cursor, "cfg");
      final int _cursorIndexOfSo = CursorUtil.getColumnIndexOrThrow(_cursor, "so");
      final int _cursorIndexOfDs = CursorUtil.getColumnIndexOrThrow(_cursor, "ds");
      final int _cursorIndexOfDsc = CursorUtil.getColumnIndexOrThrow(_cursor, "dsc");
      final int _cursorIndexOfEidDg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg1");
      final int _cursorIndexOfEidDg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg2");
      final int _cursorIndexOfEidDg3 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg3");
      final int _cursorIndexOfEidDg4 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg4");
      final int _cursorIndexOfEidDg5 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg5");
      final int _cursorIndexOfEsignName = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_name");
      final int _cursorIndexOfEsignCert01 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_cert01");
      final int _cursorIndexOfEsignSkid01 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_skid01");
      final int _cursorIndexOfEsignCert11 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_cert11");
      final int _cursorIndexOfEsignSkid11 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_skid11");
      final int _cursorIndexOfMrtdCom = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_com");
      final int _cursorIndexOfMrtdSod = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_sod");
      final int _cursorIndexOfMrtdDg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg1");
      final int _cursorIndexOfMrtdDg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg2");
      final int _cursorIndexOfMrtdDg11 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg11");
      final int _cursorIndexOfMrtdDg12 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg12");
      final int _cursorIndexOfMrtdDg14 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg14");
      final int _cursorIndexOfMrtdDg15 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg15");
      final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      // An empty table gives an empty list here, as in getAll.
      final List<Card> _result = new ArrayList<Card>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Card _item;
        _item = new Card();
        final int _tmpUid;
        // With ORDER BY uid desc, the first Card added has the largest uid in the table.
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpSerial;
        if (_cursor.isNull(_cursorIndexOfSerial)) {
          _tmpSerial = null;
        } else {
          _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        }
        _item.setSerial(_tmpSerial);
        final String _tmpNameBe;
        if (_cursor.isNull(_cursorIndexOfNameBe)) {
          _tmpNameBe = null;
        } else {
          _tmpNameBe = _cursor.getString(_cursorIndexOfNameBe);
        }
        _item.setNameBe(_tmpNameBe);
        final String _tmpNameRu;
        if (_cursor.isNull(_cursorIndexOfNameRu)) {
          _tmpNameRu = null;
        } else {
          _tmpNameRu = _cursor.getString(_cursorIndexOfNameRu);
        }
        _item.setNameRu(_tmpNameRu);
        final String _tmpNameLa;
        if (_cursor.isNull(_cursorIndexOfNameLa)) {
          _tmpNameLa = null;
        } else {
          _tmpNameLa = _cursor.getString(_cursorIndexOfNameLa);
        }
        _item.setNameLa(_tmpNameLa);
        final String _tmpLich;
        if (_cursor.isNull(_cursorIndexOfLich)) {
          _tmpLich = null;
        } else {
          _tmpLich = _cursor.getString(_cursorIndexOfLich);
        }
        _item.setLich(_tmpLich);
        final String _tmpCfg;
        if (_cursor.isNull(_cursorIndexOfCfg)) {
          _tmpCfg = null;
        } else {
          _tmpCfg = _cursor.getString(_cursorIndexOfCfg);
        }
        _item.setCfg(_tmpCfg);
        final String _tmpSo;
        if (_cursor.isNull(_cursorIndexOfSo)) {
          _tmpSo = null;
        } else {
          _tmpSo = _cursor.getString(_cursorIndexOfSo);
        }
        _item.setSo(_tmpSo);
        final String _tmpDs;
        if (_cursor.isNull(_cursorIndexOfDs)) {
          _tmpDs = null;
        } else {
          _tmpDs = _cursor.getString(_cursorIndexOfDs);
        }
        _item.setDs(_tmpDs);
        final String _tmpDsc;
        if (_cursor.isNull(_cursorIndexOfDsc)) {
          _tmpDsc = null;
        } else {
          _tmpDsc = _cursor.getString(_cursorIndexOfDsc);
        }
        _item.setDsc(_tmpDsc);
        final String _tmpEid_dg1;
        if (_cursor.isNull(_cursorIndexOfEidDg1)) {
          _tmpEid_dg1 = null;
        } else {
          _tmpEid_dg1 = _cursor.getString(_cursorIndexOfEidDg1);
        }
        _item.setEid_dg1(_tmpEid_dg1);
        final String _tmpEid_dg2;
        if (_cursor.isNull(_cursorIndexOfEidDg2)) {
          _tmpEid_dg2 = null;
        } else {
          _tmpEid_dg2 = _cursor.getString(_cursorIndexOfEidDg2);
        }
        _item.setEid_dg2(_tmpEid_dg2);
        final String _tmpEid_dg3;
        if (_cursor.isNull(_cursorIndexOfEidDg3)) {
          _tmpEid_dg3 = null;
        } else {
          _tmpEid_dg3 = _cursor.getString(_cursorIndexOfEidDg3);
        }
        _item.setEid_dg3(_tmpEid_dg3);
        final String _tmpEid_dg4;
        if (_cursor.isNull(_cursorIndexOfEidDg4)) {
          _tmpEid_dg4 = null;
        } else {
          _tmpEid_dg4 = _cursor.getString(_cursorIndexOfEidDg4);
        }
        _item.setEid_dg4(_tmpEid_dg4);
        final String _tmpEid_dg5;
        if (_cursor.isNull(_cursorIndexOfEidDg5)) {
          _tmpEid_dg5 = null;
        } else {
          _tmpEid_dg5 = _cursor.getString(_cursorIndexOfEidDg5);
        }
        _item.setEid_dg5(_tmpEid_dg5);
        final String _tmpEsign_name;
        if (_cursor.isNull(_cursorIndexOfEsignName)) {
          _tmpEsign_name = null;
        } else {
          _tmpEsign_name = _cursor.getString(_cursorIndexOfEsignName);
        }
        _item.setEsign_name(_tmpEsign_name);
        final String _tmpEsign_cert01;
        if (_cursor.isNull(_cursorIndexOfEsignCert01)) {
          _tmpEsign_cert01 = null;
        } else {
          _tmpEsign_cert01 = _cursor.getString(_cursorIndexOfEsignCert01);
        }
        _item.setEsign_cert01(_tmpEsign_cert01);
        final String _tmpEsign_skid01;
        if (_cursor.isNull(_cursorIndexOfEsignSkid01)) {
          _tmpEsign_skid01 = null;
        } else {
          _tmpEsign_skid01 = _cursor.getString(_cursorIndexOfEsignSkid01);
        }
        _item.setEsign_skid01(_tmpEsign_skid01);
        final String _tmpEsign_cert11;
        if (_cursor.isNull(_cursorIndexOfEsignCert11)) {
          _tmpEsign_cert11 = null;
        } else {
          _tmpEsign_cert11 = _cursor.getString(_cursorIndexOfEsignCert11);
        }
        _item.setEsign_cert11(_tmpEsign_cert11);
        final String _tmpEsign_skid11;
        if (_cursor.isNull(_cursorIndexOfEsignSkid11)) {
          _tmpEsign_skid11 = null;
        } else {
          _tmpEsign_skid11 = _cursor.getString(_cursorIndexOfEsignSkid11);
        }
        _item.setEsign_skid11(_tmpEsign_skid11);
        final String _tmpMrtd_com;
        if (_cursor.isNull(_cursorIndexOfMrtdCom)) {
          _tmpMrtd_com = null;
        } else {
          _tmpMrtd_com = _cursor.getString(_cursorIndexOfMrtdCom);
        }
        _item.setMrtd_com(_tmpMrtd_com);
        final String _tmpMrtd_sod;
        if (_cursor.isNull(_cursorIndexOfMrtdSod)) {
          _tmpMrtd_sod = null;
        } else {
          _tmpMrtd_sod = _cursor.getString(_cursorIndexOfMrtdSod);
        }
        _item.setMrtd_sod(_tmpMrtd_sod);
        final String _tmpMrtd_dg1;
        if (_cursor.isNull(_cursorIndexOfMrtdDg1)) {
          _tmpMrtd_dg1 = null;
        } else {
          _tmpMrtd_dg1 = _cursor.getString(_cursorIndexOfMrtdDg1);
        }
        _item.setMrtd_dg1(_tmpMrtd_dg1);
        final String _tmpMrtd_dg2;
        if (_cursor.isNull(_cursorIndexOfMrtdDg2)) {
          _tmpMrtd_dg2 = null;
        } else {
          _tmpMrtd_dg2 = _cursor.getString(_cursorIndexOfMrtdDg2);
        }
        _item.setMrtd_dg2(_tmpMrtd_dg2);
        final String _tmpMrtd_dg11;
        if (_cursor.isNull(_cursorIndexOfMrtdDg11)) {
          _tmpMrtd_dg11 = null;
        } else {
          _tmpMrtd_dg11 = _cursor.getString(_cursorIndexOfMrtdDg11);
        }
        _item.setMrtd_dg11(_tmpMrtd_dg11);
        final String _tmpMrtd_dg12;
        if (_cursor.isNull(_cursorIndexOfMrtdDg12)) {
          _tmpMrtd_dg12 = null;
        } else {
          _tmpMrtd_dg12 = _cursor.getString(_cursorIndexOfMrtdDg12);
        }
        _item.setMrtd_dg12(_tmpMrtd_dg12);
        final String _tmpMrtd_dg14;
        if (_cursor.isNull(_cursorIndexOfMrtdDg14)) {
          _tmpMrtd_dg14 = null;
        } else {
          _tmpMrtd_dg14 = _cursor.getString(_cursorIndexOfMrtdDg14);
        }
        _item.setMrtd_dg14(_tmpMrtd_dg14);
        final String _tmpMrtd_dg15;
        if (_cursor.isNull(_cursorIndexOfMrtdDg15)) {
          _tmpMrtd_dg15 = null;
        } else {
          _tmpMrtd_dg15 = _cursor.getString(_cursorIndexOfMrtdDg15);
        }
        _item.setMrtd_dg15(_tmpMrtd_dg15);
        final String _tmpApiKey;
        if (_cursor.isNull(_cursorIndexOfApiKey)) {
          _tmpApiKey = null;
        } else {
          _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
        }
        _item.setApiKey(_tmpApiKey);
        final String _tmpPhoto;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmpPhoto = null;
        } else {
          _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        }
        _item.setPhoto(_tmpPhoto);
        _result.add(_item);
      }
      // The snapshot does not follow later writes; call again, or use getAll, to see them.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking list of cards whose lich column equals the argument. There is no ORDER BY, so the row
  // order is whatever SQLite produces.
  @Override
  public List<Card> loadAllByLich(final String lich) {
    final String _sql = "SELECT * FROM card WHERE lich = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null lich binds NULL, and lich = NULL never matches. Rows whose lich is NULL therefore
    // cannot be found through this method, and the result is then an empty list.
    if (lich == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lich);
    }
    // Checked after binding and before opening the cursor, so a misplaced call fails before any
    // SQL runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
      final int _cursorIndexOfNameBe = CursorUtil.getColumnIndexOrThrow(_cursor, "nameBe");
      final int _cursorIndexOfNameRu = CursorUtil.getColumnIndexOrThrow(_cursor, "nameRu");
      final int _cursorIndexOfNameLa = CursorUtil.getColumnIndexOrThrow(_cursor, "nameLa");
      final int _cursorIndexOfLich = CursorUtil.getColumnIndexOrThrow(_cursor, "lich");
      final int _cursorIndexOfCfg = CursorUtil.getColumnIndexOrThrow(_cursor, "cfg");
      final int _cursorIndexOfSo = CursorUtil.getColumnIndexOrThrow(_cursor, "so");
      final int _cursorIndexOfDs = CursorUtil.getColumnIndexOrThrow(_cursor, "ds");
      final int _cursorIndexOfDsc = CursorUtil.getColumnIndexOrThrow(_cursor, "dsc");
      final int _cursorIndexOfEidDg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg1");
      final int _cursorIndexOfEidDg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg2");
      final int _cursorIndexOfEidDg3 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg3");
      final int _cursorIndexOfEidDg4 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg4");
      final int _cursorIndexOfEidDg5 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg5");
      final int _cursorIndexOfEsignName = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_name");
      final int _cursorIndexOfEsignCert01 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_cert01");
      final int _cursorIndexOfEsignSkid01 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_skid01");
      final int _cursorIndexOfEsignCert11 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_cert11");
      final int _cursorIndexOfEsignSkid11 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_skid11");
      final int _cursorIndexOfMrtdCom = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_com");
      final int _cursorIndexOfMrtdSod = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_sod");
      final int _cursorIndexOfMrtdDg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg1");
      final int _cursorIndexOfMrtdDg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg2");
      final int _cursorIndexOfMrtdDg11 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg11");
      final int _cursorIndexOfMrtdDg12 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg12");
      final int _cursorIndexOfMrtdDg14 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg14");
      final int _cursorIndexOfMrtdDg15 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg15");
      final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final List<Card> _result = new ArrayList<Card>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Card _item;
        _item = new Card();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpSerial;
        if (_cursor.isNull(_cursorIndexOfSerial)) {
          _tmpSerial = null;
        } else {
          _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        }
        _item.setSerial(_tmpSerial);
        final String _tmpNameBe;
        if (_cursor.isNull(_cursorIndexOfNameBe)) {
          _tmpNameBe = null;
        } else {
          _tmpNameBe = _cursor.getString(_cursorIndexOfNameBe);
        }
        _item.setNameBe(_tmpNameBe);
        final String _tmpNameRu;
        if (_cursor.isNull(_cursorIndexOfNameRu)) {
          _tmpNameRu = null;
        } else {
          _tmpNameRu = _cursor.getString(_cursorIndexOfNameRu);
        }
        _item.setNameRu(_tmpNameRu);
        final String _tmpNameLa;
        if (_cursor.isNull(_cursorIndexOfNameLa)) {
          _tmpNameLa = null;
        } else {
          _tmpNameLa = _cursor.getString(_cursorIndexOfNameLa);
        }
        _item.setNameLa(_tmpNameLa);
        final String _tmpLich;
        if (_cursor.isNull(_cursorIndexOfLich)) {
          _tmpLich = null;
        } else {
          // Every row here has a lich equal to the argument, because the WHERE clause filtered on
          // it.
          _tmpLich = _cursor.getString(_cursorIndexOfLich);
        }
        _item.setLich(_tmpLich);
        final String _tmpCfg;
        if (_cursor.isNull(_cursorIndexOfCfg)) {
          _tmpCfg = null;
        } else {
          _tmpCfg = _cursor.getString(_cursorIndexOfCfg);
        }
        _item.setCfg(_tmpCfg);
        final String _tmpSo;
        if (_cursor.isNull(_cursorIndexOfSo)) {
          _tmpSo = null;
        } else {
          _tmpSo = _cursor.getString(_cursorIndexOfSo);
        }
        _item.setSo(_tmpSo);
        final String _tmpDs;
        if (_cursor.isNull(_cursorIndexOfDs)) {
          _tmpDs = null;
        } else {
          _tmpDs = _cursor.getString(_cursorIndexOfDs);
        }
        _item.setDs(_tmpDs);
        final String _tmpDsc;
        if (_cursor.isNull(_cursorIndexOfDsc)) {
          _tmpDsc = null;
        } else {
          _tmpDsc = _cursor.getString(_cursorIndexOfDsc);
        }
        _item.setDsc(_tmpDsc);
        final String _tmpEid_dg1;
        if (_cursor.isNull(_cursorIndexOfEidDg1)) {
          _tmpEid_dg1 = null;
        } else {
          _tmpEid_dg1 = _cursor.getString(_cursorIndexOfEidDg1);
        }
        _item.setEid_dg1(_tmpEid_dg1);
        final String _tmpEid_dg2;
        if (_cursor.isNull(_cursorIndexOfEidDg2)) {
          _tmpEid_dg2 = null;
        } else {
          _tmpEid_dg2 = _cursor.getString(_cursorIndexOfEidDg2);
        }
        _item.setEid_dg2(_tmpEid_dg2);
        final String _tmpEid_dg3;
        if (_cursor.isNull(_cursorIndexOfEidDg3)) {
          _tmpEid_dg3 = null;
        } else {
          _tmpEid_dg3 = _cursor.getString(_cursorIndexOfEidDg3);
        }
        _item.setEid_dg3(_tmpEid_dg3);
        final String _tmpEid_dg4;
        if (_cursor.isNull(_cursorIndexOfEidDg4)) {
          _tmpEid_dg4 = null;
        } else {
          _tmpEid_dg4 = _cursor.getString(_cursorIndexOfEidDg4);
        }
        _item.setEid_dg4(_tmpEid_dg4);
        final String _tmpEid_dg5;
        if (_cursor.isNull(_cursorIndexOfEidDg5)) {
          _tmpEid_dg5 = null;
        } else {
          _tmpEid_dg5 = _cursor.getString(_cursorIndexOfEidDg5);
        }
        _item.setEid_dg5(_tmpEid_dg5);
        final String _tmpEsign_name;
        if (_cursor.isNull(_cursorIndexOfEsignName)) {
          _tmpEsign_name = null;
        } else {
          _tmpEsign_name = _cursor.getString(_cursorIndexOfEsignName);
        }
        _item.setEsign_name(_tmpEsign_name);
        final String _tmpEsign_cert01;
        if (_cursor.isNull(_cursorIndexOfEsignCert01)) {
          _tmpEsign_cert01 = null;
        } else {
          _tmpEsign_cert01 = _cursor.getString(_cursorIndexOfEsignCert01);
        }
        _item.setEsign_cert01(_tmpEsign_cert01);
        final String _tmpEsign_skid01;
        if (_cursor.isNull(_cursorIndexOfEsignSkid01)) {
          _tmpEsign_skid01 = null;
        } else {
          _tmpEsign_skid01 = _cursor.getString(_cursorIndexOfEsignSkid01);
        }
        _item.setEsign_skid01(_tmpEsign_skid01);
        final String _tmpEsign_cert11;
        if (_cursor.isNull(_cursorIndexOfEsignCert11)) {
          _tmpEsign_cert11 = null;
        } else {
          _tmpEsign_cert11 = _cursor.getString(_cursorIndexOfEsignCert11);
        }
        _item.setEsign_cert11(_tmpEsign_cert11);
        final String _tmpEsign_skid11;
        if (_cursor.isNull(_cursorIndexOfEsignSkid11)) {
          _tmpEsign_skid11 = null;
        } else {
          _tmpEsign_skid11 = _cursor.getString(_cursorIndexOfEsignSkid11);
        }
        _item.setEsign_skid11(_tmpEsign_skid11);
        final String _tmpMrtd_com;
        if (_cursor.isNull(_cursorIndexOfMrtdCom)) {
          _tmpMrtd_com = null;
        } else {
          _tmpMrtd_com = _cursor.getString(_cursorIndexOfMrtdCom);
        }
        _item.setMrtd_com(_tmpMrtd_com);
        final String _tmpMrtd_sod;
        if (_cursor.isNull(_cursorIndexOfMrtdSod)) {
          _tmpMrtd_sod = null;
        } else {
          _tmpMrtd_sod = _cursor.getString(_cursorIndexOfMrtdSod);
        }
        _item.setMrtd_sod(_tmpMrtd_sod);
        final String _tmpMrtd_dg1;
        if (_cursor.isNull(_cursorIndexOfMrtdDg1)) {
          _tmpMrtd_dg1 = null;
        } else {
          _tmpMrtd_dg1 = _cursor.getString(_cursorIndexOfMrtdDg1);
        }
        _item.setMrtd_dg1(_tmpMrtd_dg1);
        final String _tmpMrtd_dg2;
        if (_cursor.isNull(_cursorIndexOfMrtdDg2)) {
          _tmpMrtd_dg2 = null;
        } else {
          _tmpMrtd_dg2 = _cursor.getString(_cursorIndexOfMrtdDg2);
        }
        _item.setMrtd_dg2(_tmpMrtd_dg2);
        final String _tmpMrtd_dg11;
        if (_cursor.isNull(_cursorIndexOfMrtdDg11)) {
          _tmpMrtd_dg11 = null;
        } else {
          _tmpMrtd_dg11 = _cursor.getString(_cursorIndexOfMrtdDg11);
        }
        _item.setMrtd_dg11(_tmpMrtd_dg11);
        final String _tmpMrtd_dg12;
        if (_cursor.isNull(_cursorIndexOfMrtdDg12)) {
          _tmpMrtd_dg12 = null;
        } else {
          _tmpMrtd_dg12 = _cursor.getString(_cursorIndexOfMrtdDg12);
        }
        _item.setMrtd_dg12(_tmpMrtd_dg12);
        final String _tmpMrtd_dg14;
        if (_cursor.isNull(_cursorIndexOfMrtdDg14)) {
          _tmpMrtd_dg14 = null;
        } else {
          _tmpMrtd_dg14 = _cursor.getString(_cursorIndexOfMrtdDg14);
        }
        _item.setMrtd_dg14(_tmpMrtd_dg14);
        final String _tmpMrtd_dg15;
        if (_cursor.isNull(_cursorIndexOfMrtdDg15)) {
          _tmpMrtd_dg15 = null;
        } else {
          _tmpMrtd_dg15 = _cursor.getString(_cursorIndexOfMrtdDg15);
        }
        _item.setMrtd_dg15(_tmpMrtd_dg15);
        final String _tmpApiKey;
        if (_cursor.isNull(_cursorIndexOfApiKey)) {
          _tmpApiKey = null;
        } else {
          _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
        }
        _item.setApiKey(_tmpApiKey);
        final String _tmpPhoto;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmpPhoto = null;
        } else {
          _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        }
        _item.setPhoto(_tmpPhoto);
        _result.add(_item);
      }
      // Zero matches give an empty list rather than null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking single-card lookup: returns the first row for the serial, or null when none matches.
  // When several rows share a serial, only one is mapped, and which one is not fixed, since the
  // SQL has no ORDER BY or LIMIT.
  @Override
  public Card loadBySerial(final String serial) {
    final String _sql = "SELECT * FROM card WHERE serial = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null serial binds NULL, which matches no row, so the method then returns null.
    if (serial == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serial);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
      final int _cursorIndexOfNameBe = CursorUtil.getColumnIndexOrThrow(_cursor, "nameBe");
      final int _cursorIndexOfNameRu = CursorUtil.getColumnIndexOrThrow(_cursor, "nameRu");
      final int _cursorIndexOfNameLa = CursorUtil.getColumnIndexOrThrow(_cursor, "nameLa");
      final int _cursorIndexOfLich = CursorUtil.getColumnIndexOrThrow(_cursor, "lich");
      final int _cursorIndexOfCfg = CursorUtil.getColumnIndexOrThrow(_cursor, "cfg");
      final int _cursorIndexOfSo = CursorUtil.getColumnIndexOrThrow(_cursor, "so");
      final int _cursorIndexOfDs = CursorUtil.getColumnIndexOrThrow(_cursor, "ds");
      final int _cursorIndexOfDsc = CursorUtil.getColumnIndexOrThrow(_cursor, "dsc");
      final int _cursorIndexOfEidDg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg1");
      final int _cursorIndexOfEidDg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg2");
      final int _cursorIndexOfEidDg3 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg3");
      final int _cursorIndexOfEidDg4 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg4");
      final int _cursorIndexOfEidDg5 = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_dg5");
      final int _cursorIndexOfEsignName = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_name");
      final int _cursorIndexOfEsignCert01 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_cert01");
      final int _cursorIndexOfEsignSkid01 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_skid01");
      final int _cursorIndexOfEsignCert11 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_cert11");
      final int _cursorIndexOfEsignSkid11 = CursorUtil.getColumnIndexOrThrow(_cursor, "esign_skid11");
      final int _cursorIndexOfMrtdCom = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_com");
      final int _cursorIndexOfMrtdSod = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_sod");
      final int _cursorIndexOfMrtdDg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg1");
      final int _cursorIndexOfMrtdDg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg2");
      final int _cursorIndexOfMrtdDg11 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg11");
      final int _cursorIndexOfMrtdDg12 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg12");
      final int _cursorIndexOfMrtdDg14 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg14");
      final int _cursorIndexOfMrtdDg15 = CursorUtil.getColumnIndexOrThrow(_cursor, "mrtd_dg15");
      final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      // Single result rather than a list, so the setters below write directly into _result and no
      // loop runs.
      final Card _result;
      // moveToFirst returning false is the not-found case, handled by the else branch at the end.
      if(_cursor.moveToFirst()) {
        _result = new Card();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        // The mapping here matches the list readers column for column; only the target changes
        // from a list item to _result.
        _result.setUid(_tmpUid);
        final String _tmpSerial;
        if (_cursor.isNull(_cursorIndexOfSerial)) {
          _tmpSerial = null;
        } else {
          _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        }
        _result.setSerial(_tmpSerial);
        final String _tmpNameBe;
        if (_cursor.isNull(_cursorIndexOfNameBe)) {
          _tmpNameBe = null;
        } else {
          _tmpNameBe = _cursor.getString(_cursorIndexOfNameBe);
        }
        _result.setNameBe(_tmpNameBe);
        final String _tmpNameRu;
        if (_cursor.isNull(_cursorIndexOfNameRu)) {
          _tmpNameRu = null;
        } else {
          _tmpNameRu = _cursor.getString(_cursorIndexOfNameRu);
        }
        _result.setNameRu(_tmpNameRu);
        final String _tmpNameLa;
        if (_cursor.isNull(_cursorIndexOfNameLa)) {
          _tmpNameLa = null;
        } else {
          _tmpNameLa = _cursor.getString(_cursorIndexOfNameLa);
        }
        _result.setNameLa(_tmpNameLa);
        final String _tmpLich;
        if (_cursor.isNull(_cursorIndexOfLich)) {
          _tmpLich = null;
        } else {
          _tmpLich = _cursor.getString(_cursorIndexOfLich);
        }
        _result.setLich(_tmpLich);
        final String _tmpCfg;
        if (_cursor.isNull(_cursorIndexOfCfg)) {
          _tmpCfg = null;
        } else {
          _tmpCfg = _cursor.getString(_cursorIndexOfCfg);
        }
        _result.setCfg(_tmpCfg);
        final String _tmpSo;
        if (_cursor.isNull(_cursorIndexOfSo)) {
          _tmpSo = null;
        } else {
          _tmpSo = _cursor.getString(_cursorIndexOfSo);
        }
        _result.setSo(_tmpSo);
        final String _tmpDs;
        if (_cursor.isNull(_cursorIndexOfDs)) {
          _tmpDs = null;
        } else {
          _tmpDs = _cursor.getString(_cursorIndexOfDs);
        }
        _result.setDs(_tmpDs);
        final String _tmpDsc;
        if (_cursor.isNull(_cursorIndexOfDsc)) {
          _tmpDsc = null;
        } else {
          _tmpDsc = _cursor.getString(_cursorIndexOfDsc);
        }
        _result.setDsc(_tmpDsc);
        final String _tmpEid_dg1;
        if (_cursor.isNull(_cursorIndexOfEidDg1)) {
          _tmpEid_dg1 = null;
        } else {
          _tmpEid_dg1 = _cursor.getString(_cursorIndexOfEidDg1);
        }
        _result.setEid_dg1(_tmpEid_dg1);
        final String _tmpEid_dg2;
        if (_cursor.isNull(_cursorIndexOfEidDg2)) {
          _tmpEid_dg2 = null;
        } else {
          _tmpEid_dg2 = _cursor.getString(_cursorIndexOfEidDg2);
        }
        _result.setEid_dg2(_tmpEid_dg2);
        final String _tmpEid_dg3;
        if (_cursor.isNull(_cursorIndexOfEidDg3)) {
          _tmpEid_dg3 = null;
        } else {
          _tmpEid_dg3 = _cursor.getString(_cursorIndexOfEidDg3);
        }
        _result.setEid_dg3(_tmpEid_dg3);
        final String _tmpEid_dg4;
        if (_cursor.isNull(_cursorIndexOfEidDg4)) {
          _tmpEid_dg4 = null;
        } else {
          _tmpEid_dg4 = _cursor.getString(_cursorIndexOfEidDg4);
        }
        _result.setEid_dg4(_tmpEid_dg4);
        final String _tmpEid_dg5;
        if (_cursor.isNull(_cursorIndexOfEidDg5)) {
          _tmpEid_dg5 = null;
        } else {
          _tmpEid_dg5 = _cursor.getString(_cursorIndexOfEidDg5);
        }
        _result.setEid_dg5(_tmpEid_dg5);
        final String _tmpEsign_name;
        if (_cursor.isNull(_cursorIndexOfEsignName)) {
          _tmpEsign_name = null;
        } else {
          _tmpEsign_name = _cursor.getString(_cursorIndexOfEsignName);
        }
        _result.setEsign_name(_tmpEsign_name);
        final String _tmpEsign_cert01;
        if (_cursor.isNull(_cursorIndexOfEsignCert01)) {
          _tmpEsign_cert01 = null;
        } else {
          _tmpEsign_cert01 = _cursor.getString(_cursorIndexOfEsignCert01);
        }
        _result.setEsign_cert01(_tmpEsign_cert01);
        final String _tmpEsign_skid01;
        if (_cursor.isNull(_cursorIndexOfEsignSkid01)) {
          _tmpEsign_skid01 = null;
        } else {
          _tmpEsign_skid01 = _cursor.getString(_cursorIndexOfEsignSkid01);
        }
        _result.setEsign_skid01(_tmpEsign_skid01);
        final String _tmpEsign_cert11;
        if (_cursor.isNull(_cursorIndexOfEsignCert11)) {
          _tmpEsign_cert11 = null;
        } else {
          _tmpEsign_cert11 = _cursor.getString(_cursorIndexOfEsignCert11);
        }
        _result.setEsign_cert11(_tmpEsign_cert11);
        final String _tmpEsign_skid11;
        if (_cursor.isNull(_cursorIndexOfEsignSkid11)) {
          _tmpEsign_skid11 = null;
        } else {
          _tmpEsign_skid11 = _cursor.getString(_cursorIndexOfEsignSkid11);
        }
        _result.setEsign_skid11(_tmpEsign_skid11);
        final String _tmpMrtd_com;
        if (_cursor.isNull(_cursorIndexOfMrtdCom)) {
          _tmpMrtd_com = null;
        } else {
          _tmpMrtd_com = _cursor.getString(_cursorIndexOfMrtdCom);
        }
        _result.setMrtd_com(_tmpMrtd_com);
        final String _tmpMrtd_sod;
        if (_cursor.isNull(_cursorIndexOfMrtdSod)) {
          _tmpMrtd_sod = null;
        } else {
          _tmpMrtd_sod = _cursor.getString(_cursorIndexOfMrtdSod);
        }
        _result.setMrtd_sod(_tmpMrtd_sod);
        final String _tmpMrtd_dg1;
        if (_cursor.isNull(_cursorIndexOfMrtdDg1)) {
          _tmpMrtd_dg1 = null;
        } else {
          _tmpMrtd_dg1 = _cursor.getString(_cursorIndexOfMrtdDg1);
        }
        _result.setMrtd_dg1(_tmpMrtd_dg1);
        final String _tmpMrtd_dg2;
        if (_cursor.isNull(_cursorIndexOfMrtdDg2)) {
          _tmpMrtd_dg2 = null;
        } else {
          _tmpMrtd_dg2 = _cursor.getString(_cursorIndexOfMrtdDg2);
        }
        _result.setMrtd_dg2(_tmpMrtd_dg2);
        final String _tmpMrtd_dg11;
        if (_cursor.isNull(_cursorIndexOfMrtdDg11)) {
          _tmpMrtd_dg11 = null;
        } else {
          _tmpMrtd_dg11 = _cursor.getString(_cursorIndexOfMrtdDg11);
        }
        _result.setMrtd_dg11(_tmpMrtd_dg11);
        final String _tmpMrtd_dg12;
        if (_cursor.isNull(_cursorIndexOfMrtdDg12)) {
          _tmpMrtd_dg12 = null;
        } else {
          _tmpMrtd_dg12 = _cursor.getString(_cursorIndexOfMrtdDg12);
        }
        _result.setMrtd_dg12(_tmpMrtd_dg12);
        final String _tmpMrtd_dg14;
        if (_cursor.isNull(_cursorIndexOfMrtdDg14)) {
          _tmpMrtd_dg14 = null;
        } else {
          _tmpMrtd_dg14 = _cursor.getString(_cursorIndexOfMrtdDg14);
        }
        _result.setMrtd_dg14(_tmpMrtd_dg14);
        final String _tmpMrtd_dg15;
        if (_cursor.isNull(_cursorIndexOfMrtdDg15)) {
          _tmpMrtd_dg15 = null;
        } else {
          _tmpMrtd_dg15 = _cursor.getString(_cursorIndexOfMrtdDg15);
        }
        _result.setMrtd_dg15(_tmpMrtd_dg15);
        final String _tmpApiKey;
        if (_cursor.isNull(_cursorIndexOfApiKey)) {
          _tmpApiKey = null;
        } else {
          _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
        }
        _result.setApiKey(_tmpApiKey);
        final String _tmpPhoto;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmpPhoto = null;
        } else {
          _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        }
        _result.setPhoto(_tmpPhoto);
      } else {
        // null is a normal outcome here, so callers must check for it before using the returned
        // Card.
        _result = null;
      }
      // Any rows after the first are left unread in the cursor, which is then closed.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column is read and written directly as int or String, so this DAO needs no
  // type converters registered with the database.
  public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
