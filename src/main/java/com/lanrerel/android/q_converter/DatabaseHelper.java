/*
 * Wraps one SQLite database with three tables: currency rates (name plus value text), a one-row
 * last-updated date, and favorite-conversion parameter strings. The constructor opens a writable
 * handle through the nested OpenHelper and runs doSetup, and every later method works on that one
 * handle until close. Every select method and insertCurrency_Values first issues CREATE TABLE IF
 * NOT EXISTS, so they still work when doSetup skipped table creation. Selects order rows by id, so
 * positions in the currency list and the value list line up row for row.
 */
package com.lanrerel.android.q_converter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper {

    /**
     * Also joined to DB_PATH in checkDataBase, so that path and the file SQLiteOpenHelper opens
     * depend on this one name.
     */
    private static final String DATABASE_NAME = "currrencies.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database file.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "currency_rates";
    private static final String TABLE_NAME1 = "currency_updated";
    private static final String TABLE_NAME2 = "fav_conversions";

    // global database variable
    private SQLiteDatabase db;
    private final Context context;

    /**
     * getWritableDatabase runs before doSetup; it creates the database file if it is absent, so
     * the existence check inside doSetup can find it.
     */
    public DatabaseHelper(Context ctx)
    {
        this.context = ctx;
        // instantiate OpenHelper class to create DB
        OpenHelper mOpenHelper = new OpenHelper(context);

        // open db
        db = mOpenHelper.getWritableDatabase();

        // Create the tables
        mOpenHelper.doSetup(db);
    }

    /**
     * Closes the shared handle. No method reopens it, so this instance should not be used
     * afterwards.
     */
    public void close()
    {
        db.close();
    }

    /**
     * Returns newdate from the lowest-id row. If the table is empty it first seeds one row holding
     * "0", so the first call on a new database returns "0".
     */
    public String selectCurrency_date(){

        int isEmpty = 0;
        // CREATE TABLE
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME1 + " (id INTEGER PRIMARY KEY, newdate TEXT)");

        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM " + TABLE_NAME1,
                    null);

        // if cursor is not null
        if(cursor != null) {
            cursor.moveToFirst();
            // COUNT(*) always yields exactly one row, so moveToFirst lands on it; a count of 0
            // means the table holds no rows.
            if (cursor.getInt(0) == 0){
                isEmpty = 1;
            }
            if (!cursor.isClosed())
                cursor.close();
        }


        String result = "";

        if (isEmpty == 1){

            // Passing null for the INTEGER PRIMARY KEY lets SQLite assign the id, which is 1 in a
            // table that has never held rows; updateCurrency_date depends on that id.
            db.execSQL("INSERT INTO " + TABLE_NAME1 + " VALUES (null, '" + 0 + "')");

            cursor = db.query(TABLE_NAME1,
                    new String[]{"newdate"},
                    null, null, null, null, "id asc");
            // if cursor is not null
            if(cursor != null) {
                cursor.moveToFirst();
                result = cursor.getString(0);
                // close cursor
                if (!cursor.isClosed())
                    cursor.close();
            }
        }else {
            cursor = db.query(TABLE_NAME1,
                    new String[]{"newdate"},
                    null, null, null, null, "id asc");
            // if cursor is not null
            if(cursor != null) {
                cursor.moveToFirst();
                result = cursor.getString(0);
                // close cursor
                if (!cursor.isClosed())
                    cursor.close();
            }
        }
        return result;
    }


    /**
     * Changes only the row with id 1. The text '1' is compared as the integer 1 because of the
     * column's INTEGER affinity. If selectCurrency_date has never seeded the table, no row matches
     * and nothing is stored.
     */
    public void updateCurrency_date(String newdate) {

        // UPDATE THE DATABASE
        db.execSQL("UPDATE " + TABLE_NAME1 + " SET newdate=? WHERE id='1'", new Object[]{newdate});
    }



    //--- Get all of the currencies ---
    public List<String> selectAllCurrencies() {

        // CREATE TABLE
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY, currency TEXT, value TEXT)");



        // new instance of arraylist for currencies
        List<String> currency = new ArrayList<String>();


        // Rows come back in id order, which is insert order, so index n here matches index n from
        // selectAllCurrency_Values.
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{"currency"},
                null, null, null, null, "id asc");
        // if cursor is not null
        if (cursor != null) {
            // moveToFirst returns false on an empty table, so the method then returns an empty
            // list rather than null.
            if (cursor.moveToFirst()) {
                do {   // loop through cursor and add currencies to arraylist
                    currency.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed())
                cursor.close();
        }
        return currency;
    }

    public List<String> selectAllCurrency_Values() {

        // CREATE TABLE
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY, currency TEXT, value TEXT)");



        // new instance of arraylist for currency values
        List<String> currencyvalues = new ArrayList<String>();


        // Same id ordering as selectAllCurrencies, which keeps each value aligned with its
        // currency name.
        Cursor cursor1 = db.query(TABLE_NAME,
                new String[]{"value"},
                null, null, null, null, "id asc");
        // if cursor is not null
        if (cursor1 != null) {
            if (cursor1.moveToFirst()) {
                do {   // loop through cursor and add currency values to arraylist
                    currencyvalues.add(cursor1.getString(0));
                } while (cursor1.moveToNext());
            }
            if (!cursor1.isClosed())
                cursor1.close();
        }
        return currencyvalues;
    }

    /**
     * Does not check for an existing row with the same currency, so inserting one currency twice
     * leaves two rows, and both will be returned by the selects.
     */
    public void insertCurrency_Values(String currency, String rate)  {

        // CREATE TABLE
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY, currency TEXT, value TEXT)");

        db.execSQL("INSERT INTO " + TABLE_NAME + " VALUES (null, ?, ?)", new Object[]{currency, rate});

    }


    /**
     * Updates every row whose currency matches. If none match, nothing changes and no row is
     * added, so a new currency needs insertCurrency_Values.
     */
    public void updateCurrency_Values(String currency, String rate) {
        // UPDATE THE DATABASE
        db.execSQL("UPDATE " + TABLE_NAME + " SET value=? WHERE currency=?", new Object[]{rate, currency});
    }


    /**
     * Removes every rate row but keeps the table. Because the key is not AUTOINCREMENT, SQLite
     * restarts ids at 1 on the next insert.
     */
    public void deleteAllCurrencies(){
        db.delete(TABLE_NAME, null, null);
    }


    //--- Get all of the favorited conversions ---
    public List<String> selectFavConversions() {

        // CREATE TABLE
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME2 + " (id INTEGER PRIMARY KEY, parameters TEXT)");

        // Set to 1 when the favorites table has no rows, which triggers seeding below.
        int isEmpty = 0;
        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM " + TABLE_NAME2,
                null);
        // if cursor is not null
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getInt(0) == 0){
                isEmpty = 1;
            }
            if (!cursor.isClosed())
                cursor.close();
        }

        if (isEmpty == 1){
            // i runs from 1 to 9, so an empty table gets nine rows, each holding "0,0,0", with ids
            // 1 through 9 in a never-used table.
            for (int i = 1; i < 10; i++) {
                db.execSQL("INSERT INTO " + TABLE_NAME2 + " VALUES (null, '" + 0 + "," + 0 + "," + 0 + "')");
            }
        }



        // new instance of arraylist for favorite conversions
        List<String> favconversions = new ArrayList<String>();


        // With nine seeded rows, list index n corresponds to row id n+1, the id
        // updateFavConversions addresses.
        Cursor cursor1 = db.query(TABLE_NAME2,
                new String[]{"parameters"},
                null, null, null, null, "id asc");
        // if cursor is not null
        if (cursor1 != null) {
            if (cursor1.moveToFirst()) {
                do {   // loop through cursor and add conversions to arraylist
                    favconversions.add(cursor1.getString(0));
                } while (cursor1.moveToNext());
            }
            if (!cursor1.isClosed())
                cursor1.close();
        }
        return favconversions;
    }



    /**
     * id is bound as a string; SQLite applies the column's integer affinity, so "3" matches row 3.
     * An id with no row updates nothing.
     */
    public void updateFavConversions(String params, String id) {
        // UPDATE THE DATABASE
        db.execSQL("UPDATE " + TABLE_NAME2 + " SET parameters=? WHERE id=?", new Object[]{params, id});
    }






    /**
     * Fixed directory for this package; checkDataBase appends DATABASE_NAME to it.
     */
    private static String DB_PATH =
            "/data/data/com.lanrerel.android.q_converter/databases/";

    /**
     * Reports whether the database file can be opened read-only at DB_PATH. An SQLiteException
     * leaves checkDB null and yields false, and a successful open is closed straight away.
     */
    private static boolean checkDataBase() throws IOException{

        SQLiteDatabase checkDB = null;

        try{
            String myPath = DB_PATH + DATABASE_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);

        }catch(SQLiteException e){

            //database does't exist yet.

        }

        if(checkDB != null){

            checkDB.close();

        }

        return checkDB != null ? true : false;
    }






    /**
     * onCreate is empty, so the tables come from doSetup and from the CREATE TABLE IF NOT EXISTS
     * statements inside each access method.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        /**
         * Creates all three tables only when checkDataBase finds the file. Failures of the check
         * or of the statements are swallowed, so a missing table is left to the per-method CREATE
         * statements.
         */
        public void doSetup(SQLiteDatabase db) {
            try {
                boolean dbExist = checkDataBase();
                if (dbExist) {
                    try {
                        // CREATE TABLE currency_rates
                        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY, currency TEXT, value TEXT)");
                        // CREATE TABLE currency_updated
                        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME1 + " (id INTEGER PRIMARY KEY, newdate TEXT)");
                        // CREATE TABLE fav_conversions
                        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME2 + " (id INTEGER PRIMARY KEY, parameters TEXT)");


                    } catch (Exception e) {
                    }
                }

            }catch (IOException s){

            }
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only currency_rates is dropped, and onCreate does nothing, so that table returns on
            // the next call that issues its CREATE TABLE IF NOT EXISTS; the other two tables keep
            // their rows.
            Log.w("History", "Upgrading database, this will drop tables and recreate.");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
