/*
 * Stores dealers, outboards, break-in entries and performance bulletins in a local Android SQLite
 * database and exposes insert, update, delete and fetch methods for them. A caller builds it with
 * a Context, then calls open() or openReadOnly(). Either call creates the helper and keeps the
 * database handle that every data method uses, so calling a data method before opening fails on a
 * null handle. Writes turn a model object into ContentValues through ContentValueBuilder and go
 * through replace(). Reads run raw queries and pass the Cursor to a Model builder. Break-in rows
 * point at their outboard through its pid.
 */
package com.dalratix.mobile.outboards.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalratix.mobile.outboards.data.model.BreakinEntry;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.data.model.Outboard;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

public class YamahaDatabase {
    /**
     * Column names are shared between tables. For example, _id is the primary key of all four
     * tables, so a constant says nothing about which table it belongs to.
     */
    public static final String COL_ID = "_id";
    public static final String COL_PID = "_pid";
    public static final String COL_MODEL = "_model";
    public static final String COL_OWNER_NAME = "_owner_name";
    public static final String COL_DEALER_VPID = "_dealer_vpid";
    public static final String COL_DEALER_NAME = "_dealer_name";
    public static final String COL_FACTORY_WARRANTY_START = "_factory_warranty_start";
    public static final String COL_FACTORY_WARRANTY_END = "_factory_warranty_end";
    public static final String COL_HAS_YES_WARRANTY = "_has_yes_warranty";
    public static final String COL_YES_START_DATE = "_yes_start_date";
    public static final String COL_YES_END_DATE = "_yes_end_date";
    public static final String COL_BOATLINE = "_boatline";
    public static final String COL_HULL_ID = "_hull_id";
    public static final String COL_BREAKIN_ID = "_breakin_id";
    public static final String COL_NICKNAME = "_nickname";
    public static final String COL_OUTBOARD_PID = "_outboard_pid";
    public static final String COL_DURATION = "_duration";
    public static final String COL_ENTRY_DATE = "_entry_date";
    public static final String COL_ENTRY_TYPE = "_entry_type";
    public static final String COL_DESCRIPTION = "_description";
    public static final String COL_MOTOR_NAME = "_motor_name";
    public static final String COL_YPB_NUMBER = "_ypb_number";


    public static final String COL_CITY = "_city";
    public static final String COL_STATE = "_state";
    public static final String COL_COUNTRY = "_country";
    public static final String COL_POSTAL = "_postal";
    public static final String COL_ADDRESS = "_address";
    public static final String COL_PHONE = "_phone";
    public static final String COL_URL = "_url";

    public static final String COL_LATITUDE = "_latitude";
    public static final String COL_LONGITUDE = "_longitude";
    public static final String COL_META = "_meta";
    public static final String COL_TIMESETS = "_timesets";
    public static final String COL_CLIENT_FLAGS = "_client_flags";
    public static final String COL_CLIENT_ID = "_client_id";

    /**
     * This is the dealer's unique, non-null key. insertDealer replaces on it, and deleteDealer and
     * fetchDealer match against it.
     */
    public static final String COL_DORROZA_ID = "_dorroza_id";
    public static final String COL_NAME = "_name";


    private final Context context;

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;

    private static final String DATABASE_NAME = "yamaha";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the version stored on the
     * device the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String TBL_DEALER = "dealer";
    private static final String TBL_BREAKIN = "breakin";
    private static final String TBL_OUTBOARD = "outboard";
    private static final String TBL_BULLETIN = "bulletin";
    /**
     * Identifiers are double-quoted here, unlike in the other tables. Several columns are spelled
     * as literals, so queries must use those exact strings. Because _dorroza_id is UNIQUE, a
     * dealer can only be replaced on it, not stored twice.
     */
    private static final String CREATE_DEALERS_TABLE =
            "CREATE TABLE \"" + TBL_DEALER + "\" " +
                    "(\"" + COL_ID + "\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
                    "\"" + COL_DORROZA_ID + "\" INTEGER NOT NULL  UNIQUE , " +
                    "\"" + COL_LATITUDE + "\" DOUBLE, \"" + COL_LONGITUDE + "\" DOUBLE, " +
                    "\"" + COL_NAME + "\" VARCHAR, \"" + COL_ADDRESS + "\" VARCHAR, \"" + COL_CITY + "\" VARCHAR, \"" + COL_STATE + "\" VARCHAR, " +
                    "\"" + COL_POSTAL + "\" VARCHAR, \"" + COL_URL + "\" VARCHAR, \"" + COL_PHONE + "\" VARCHAR, " +
                    "\"" + COL_COUNTRY + "\" VARCHAR, " +
                    "\"_description\" VARCHAR, " +
                    "\"_product_lines_serialized\" VARCHAR, " +
                    "\"_contacts_serialized\" VARCHAR, " +
                    "\"_certifications_serialized\" VARCHAR, " +
                    "\"_email\" VARCHAR, " +
                    "\"" + COL_META + "\" VARCHAR, " +
                    "\"" + COL_TIMESETS + "\" VARCHAR, " +
                    "\"" + COL_CLIENT_FLAGS + "\" VARCHAR, " +
                    "\"" + COL_CLIENT_ID + "\" VARCHAR" +
                    ")";

    /**
     * Because _pid is UNIQUE, inserting an outboard with a pid that already exists replaces the
     * old row instead of adding a second one.
     */
    private static final String CREATE_OUTBOARDS_TABLE =
            "CREATE TABLE " + TBL_OUTBOARD +
                    " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
                    COL_PID + " VARCHAR NOT NULL UNIQUE, " +
                    COL_MODEL + " VARCHAR, " +
                    COL_OWNER_NAME + " VARCHAR, " +
                    COL_DEALER_VPID + " INTEGER, " +
                    COL_DEALER_NAME + " VARCHAR, " +
                    COL_FACTORY_WARRANTY_START + " INTEGER, " +
                    COL_FACTORY_WARRANTY_END + " INTEGER, " +
                    COL_HAS_YES_WARRANTY + " BOOLEAN, " +
                    COL_YES_START_DATE + " INTEGER, " +
                    COL_YES_END_DATE + " INTEGER, " +
                    COL_BOATLINE + " VARCHAR, " +
                    COL_HULL_ID + " VARCHAR, " +
                    COL_BREAKIN_ID + " VARCHAR, " +
                    COL_NICKNAME + " VARCHAR" +
                    ")";

    /**
     * Only _id is unique here, so replace() adds a new row unless the values carry an existing
     * _id. SQLite checks the foreign key only while foreign key enforcement is switched on for the
     * connection.
     */
    private static final String CREATE_BREAKIN_TABLE =
            "CREATE TABLE " + TBL_BREAKIN +
                    " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
                    COL_OUTBOARD_PID + " VARCHAR NOT NULL, " +
                    COL_DURATION + " INTEGER, " +
                    COL_ENTRY_DATE + " INTEGER, " +
                    COL_ENTRY_TYPE + " INTEGER, " +
                    COL_DESCRIPTION + " VARCHAR, " +
                    "FOREIGN KEY(" + COL_OUTBOARD_PID + ") REFERENCES " + TBL_OUTBOARD + "(" + COL_PID + ")" +
                    " )";

    /**
     * _ypb_number is UNIQUE, so it is the key that bulletin inserts replace on and that deletes
     * match.
     */
    private static final String CREATE_BULLETIN_TABLE =
            "CREATE TABLE " + TBL_BULLETIN +
                    " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
                    COL_YPB_NUMBER + " VARCHAR NOT NULL UNIQUE, " +
                    COL_MOTOR_NAME + " VARCHAR" +
                    ")";

    private static final String CREATE_OUTBOARD_PID_INDEX =
            "CREATE INDEX outboard_pid_index on " + TBL_OUTBOARD + " (" + COL_PID + ")";
    /**
     * This index backs the equality filter on _client_flags in fetchDealersWithClientFlags.
     */
    private static final String CREATE_DEALER_FLAG_INDEX =
            "CREATE INDEX dealer_flag_index on " + TBL_DEALER + " (" + COL_CLIENT_FLAGS + ")";


    /**
     * SQLiteOpenHelper calls onCreate when no database file exists yet, and onUpgrade when the
     * stored version is lower than DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper( Context context ) {
            super( context, DATABASE_NAME, null, DATABASE_VERSION );
        }


        @Override
        public void onCreate( SQLiteDatabase db ) {
            db.execSQL( CREATE_DEALERS_TABLE );
            db.execSQL( CREATE_OUTBOARDS_TABLE );
            db.execSQL( CREATE_BREAKIN_TABLE );
            db.execSQL( CREATE_BULLETIN_TABLE );
            // Each index statement must run after the CREATE TABLE for the table it indexes.
            db.execSQL( CREATE_OUTBOARD_PID_INDEX );
            db.execSQL( CREATE_DEALER_FLAG_INDEX );
        }


        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
            // An upgrade from version 1 rebuilds only the bulletin table, so dealer, outboard and
            // break-in data survive. Dropping first means a leftover bulletin table cannot make
            // CREATE fail.
            if(oldVersion < 2) { // added bulletin table in version 2
                db.execSQL( "DROP TABLE IF EXISTS " + TBL_BULLETIN );
                db.execSQL( CREATE_BULLETIN_TABLE );
            }

        }
    }


    /**
     * Nothing is opened here. The handle stays null until open() or openReadOnly() runs.
     */
    public YamahaDatabase( Context context ) {
        this.context = context;
    }


    /**
     * getWritableDatabase() may run onCreate or onUpgrade before it returns, so the first open can
     * do schema work.
     */
    public YamahaDatabase open() throws SQLException {
        databaseHelper = new DatabaseHelper( context );
        database = databaseHelper.getWritableDatabase();
        return this;
    }


    /**
     * getReadableDatabase() usually returns the same writable handle. It falls back to read-only
     * only when the database cannot be opened for writing.
     */
    public YamahaDatabase openReadOnly() throws SQLException {
        databaseHelper = new DatabaseHelper( context );
        database = databaseHelper.getReadableDatabase();
        return this;
    }


    /**
     * Only the database handle is closed, and it does nothing if the object was never opened.
     */
    public void close() {
        if ( database != null ) {
            database.close();
        }
    }


    //################################################# INSERTS ####################################

    public boolean insertDealer(Dealer dealer) {
        final ContentValues cv = ContentValueBuilder.from( dealer );
        // replace() runs INSERT OR REPLACE, so a dealer whose _dorroza_id already exists has its
        // old row deleted and a new one inserted with a fresh _id. It returns the new row id, or
        // -1 on failure, so the result is true only when a row was written.
        return database.replace( TBL_DEALER, null, cv) > 0;
    }

    /**
     * Because of the UNIQUE _pid, an existing outboard is deleted and re-inserted, which gives it
     * a new _id.
     */
    public boolean insertOutboard(Outboard outboard) {
        final ContentValues cv = ContentValueBuilder.from( outboard );
        return database.replace( TBL_OUTBOARD, null, cv) > 0;
    }


    /**
     * This differs from updateBreakinEntry only in not setting _id from the entry.
     */
    public boolean insertBreakinEntry(BreakinEntry entry) {
        final ContentValues cv = ContentValueBuilder.from( entry );
        return database.replace( TBL_BREAKIN, null, cv) > 0;
    }

    /**
     * A bulletin whose _ypb_number already exists replaces the stored one.
     */
    public boolean insertPerformanceBulletin(PerformanceBulletin bulletin) {
        final ContentValues cv = ContentValueBuilder.from( bulletin );
        return database.replace( TBL_BULLETIN, null, cv) > 0;
    }


    //########################################### UPDATES ####################################


    public boolean updateBreakinEntry(BreakinEntry entry) {
        final ContentValues cv = ContentValueBuilder.from( entry );
        // Setting _id makes REPLACE conflict on the primary key, so the old row is removed and
        // rewritten under the same id. If no row has that id, a new row is inserted with it, and
        // true is returned either way.
        cv.put( COL_ID, entry.getId() );
        return database.replace( TBL_BREAKIN, null, cv) > 0;
    }

    //################################################# DELETES ####################################


    public int deleteDealer(Dealer dealer) {
        // A Dealer's id is matched against _dorroza_id, not the row's _id. Returns the number of
        // rows removed, which is 0 when none matched.
        return database.delete( TBL_DEALER, COL_DORROZA_ID + " = ?", new String[]{ String.valueOf( dealer.getId() ) });
    }

    /**
     * The foreign key has no ON DELETE action and no break-in rows are deleted here, so entries
     * for this pid stay in the table.
     */
    public int deleteOutboard(Outboard outboard) {
        return database.delete( TBL_OUTBOARD, COL_PID + " = ?", new String[]{ outboard.getPid() } );
    }

    /**
     * This matches on the row's own _id, so it removes at most one row.
     */
    public int deleteBreakinEntry(BreakinEntry entry) {
        return database.delete( TBL_BREAKIN, COL_ID + " = ?", new String[]{ String.valueOf( entry.getId() ) });
    }

    /**
     * The ypb number is unique, so at most one row is removed.
     */
    public int deletePerformanceBulletin(PerformanceBulletin bulletin) {
        return database.delete( TBL_BULLETIN, COL_YPB_NUMBER + " = ?", new String[]{ bulletin.getYpbNumber() });
    }

    //########################################### FETCHES ####################################

    public ArrayList<Dealer> fetchDealers() {
        // Model.buildDealers returns an array. Arrays.asList gives a fixed-size view of it, and
        // copying that into a new ArrayList lets callers add to or remove from the result.
        return new ArrayList<Dealer>( Arrays.asList( Model.buildDealers( database.rawQuery("SELECT * FROM " + TBL_DEALER, null), true ) ) );
    }

    public ArrayList<Dealer> fetchDealersWithClientFlags(int flags) {
        // The flags are compared by equality, not bitwise. With flags 3, only rows whose
        // _client_flags equals 3 match; rows holding 1 or 7 do not. Results are sorted by _name.
        final Cursor cursor = database.rawQuery("SELECT * FROM " + TBL_DEALER + " WHERE " + COL_CLIENT_FLAGS + " = ? ORDER BY " + COL_NAME, new String[]{ String.valueOf(flags) } );
        return new ArrayList<Dealer>(Arrays.asList(Model.buildDealers(cursor, true)));
    }

    public ArrayList<Outboard> fetchOutboards() {
        return new ArrayList<Outboard>( Arrays.asList( Model.buildOutboards( database.rawQuery( "SELECT * FROM " + TBL_OUTBOARD, null ), true) ) );
    }

    public Outboard fetchOutboard(String pid) {
        // The pid is bound as a parameter and _pid is unique, so the cursor holds zero rows or one
        // row.
        return Model.buildOutboard( database.rawQuery( "SELECT * FROM " + TBL_OUTBOARD + " WHERE " + COL_PID + " = ?", new String[]{ pid } ), true );
    }

    public Dealer fetchDealer(int dealerId, String clientId) {
        // dealerId is matched against _dorroza_id, not the row's _id.
        return Model.buildDealer( database.rawQuery( "SELECT * FROM " + TBL_DEALER + " WHERE " + COL_DORROZA_ID + " = ?", new String[]{ String.valueOf( dealerId) } ), true );
    }

    public ArrayList<BreakinEntry> fetchBreakinEntries(String pid) {
        return Model.buildBreakinEntries( database.rawQuery( "SELECT * FROM " + TBL_BREAKIN + " WHERE " + COL_OUTBOARD_PID + " = ?", new String[]{ pid } ), true );
    }

    public ArrayList<BreakinEntry> fetchBreakinEntries(String pid, BreakinEntry.EntryType type) {
        // The type is stored as its integer value, so the filter binds type.getIntegerValue() as
        // text for _entry_type.
        return Model.buildBreakinEntries( database.rawQuery( "SELECT * FROM " + TBL_BREAKIN + " WHERE " + COL_OUTBOARD_PID + " = ? AND " + COL_ENTRY_TYPE + " = ?", new String[]{ pid, String.valueOf(type.getIntegerValue() ) } ), true );
    }

    public ArrayList<BreakinEntry> fetchBreakinEntries(int id) {
        // This looks up by the row's _id, so the returned list holds at most one entry.
        return Model.buildBreakinEntries( database.rawQuery( "SELECT * FROM " + TBL_BREAKIN + " WHERE " + COL_ID + " = ?", new String[]{ id + "" } ), true );
    }

    public ArrayList<PerformanceBulletin> fetchPerformanceBulletins() {
        // There is no ORDER BY, so the order of the bulletins is whatever SQLite returns.
        return Model.buildPeformanceBulletins( database.rawQuery( "SELECT * FROM " + TBL_BULLETIN, null ), true );
    }
}
