/*
 * Stores app packages in one SQLite table, each row with a name, icon, label and enabled flag. The
 * constructor opens a writable database through the inner helper, which creates the table on first
 * open, and every other method runs on that one handle until close. Query methods take a raw WHERE
 * string: two return the cursor for the caller to close, and the rest read it and close it
 * themselves.
 */
package mivovik.androidapps.smart.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mivovik.androidapps.calltalking.sp.AppInfoInstall;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

    private static final String DATABASE_NAME = "pakagedatabase";
    private static final String PKG_TABLE = "pakageinfo";
    private static final int DATABASE_VERSION = 1;
    /**
     * _id is the column name Android cursor adapters expect as the row key. It autoincrements, so
     * pkg_name is not unique and one package can appear in several rows.
     */
    public static final String ID = "_id";
    public static final String PACKAGE_NAME = "pkg_name";
    public static final String PACKAGE_ICON = "pkg_icon";
    public static final String PACKAGE_LABEL = "pkg_label";
    public static final String PACKAGE_ENABLED = "pkg_enable";

    private DatabaseHelper mDbHelper;
    SQLiteDatabase mDb;

    public DataManager(Context context) {
        mDbHelper = new DatabaseHelper(context);
        // Opening here means that constructing a DataManager can itself create or upgrade the
        // table, and the handle stays open until close is called.
        mDb = mDbHelper.getWritableDatabase();
    }

    public void close(){
        mDb.close();
    }

    public boolean isOpen(){
        return  mDb.isOpen();
    }

    /**
     * Inserts row by row with insertOrThrow and no transaction, so a failing row throws an
     * SQLException after the earlier rows are already stored; a null or empty list inserts
     * nothing.
     */
    public void blukInsert(List<ContentValues> valueslist){
        int len = valueslist != null ? valueslist.size() : 0;
        for (int i = 0; i < len; i++)
            mDb.insertOrThrow(PKG_TABLE, null, valueslist.get(i));
    }

    public Cursor getAllApps() {
        return mDb.query(PKG_TABLE, null, null, null, null, null, null);
    }

    /**
     * The caller owns the returned cursor and must close it; select is a raw WHERE clause, and a
     * null select returns every row, as getAllApps does.
     */
    public Cursor fetchDistAll(String select, String groupby) {
        Cursor cur =  mDb.query(PKG_TABLE, null, select, null, null, null, null);
        return cur;
    }

    /**
     * Returns null rather than an empty list when no row matches; otherwise it returns the
     * pkg_name of each matching row in cursor order, skipping null names, e.g. select "pkg_enable
     * = 1" yields the names stored as enabled.
     */
    public  List<String> fetchEnabledApps(String select){
        List<String> enabled = new ArrayList<>();
        Cursor cursor =  mDb.query(PKG_TABLE, null, select, null, null, null, null);

        if(cursor == null)
            return null;
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        do {
            String  pkg = cursor.getString(cursor.getColumnIndexOrThrow(DataManager.PACKAGE_NAME));
            if(pkg != null)
                enabled.add(pkg);
        } while (cursor.moveToNext());

        cursor.close();

       return  enabled;
    }

    /**
     * True as soon as at least one row matches select; the cursor is closed on every path that
     * opens one.
     */
    public boolean checkAppPresent(String select){
        Cursor cursor =  mDb.query(PKG_TABLE, null, select, null, null, null, null);

        if(cursor == null)
            return  false;
        if (!cursor.moveToFirst()) {
            cursor.close();
            return  false;
        }
        cursor.close();
        return  true;
    }

    /**
     * Writes each item's selected state into pkg_enable, a Boolean stored in the integer column as
     * 1 or 0. Every row with that pkg_name is updated, and a name with no row changes nothing.
     */
    public  void update(List<AppInfoInstall> list){
        for(int i=0; i < list.size(); i++) {
            ContentValues updateValues = new ContentValues();
            updateValues.put(PACKAGE_ENABLED, list.get(i).isSelected());
            mDb.update(PKG_TABLE, updateValues, "pkg_name = ?", new String[]{list.get(i).getPkgName()});
        }
    }

    public  void updateSingle(AppInfoInstall appInfo){
            ContentValues updateValues = new ContentValues();
            updateValues.put(PACKAGE_ENABLED, appInfo.isSelected());
            mDb.update(PKG_TABLE, updateValues, "pkg_name = ?", new String[]{appInfo.getPkgName()});
    }

    /**
     * Same update with a raw int flag, for callers that hold no AppInfoInstall.
     */
    public  void updateSingle(String PkgName, int flag){
        ContentValues updateValues = new ContentValues();
        updateValues.put(PACKAGE_ENABLED, flag);
        mDb.update(PKG_TABLE, updateValues, "pkg_name = ?", new String[]{PkgName});
    }

    /**
     * A null name removes every row in the table.
     */
    public  void  delete(String PkgName){
        if(PkgName != null)
            mDb.delete(PKG_TABLE, "pkg_name = ?", new String[]{PkgName});
        else
            mDb.delete(PKG_TABLE, null, null);
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + PKG_TABLE + "(" + ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + PACKAGE_NAME + " TEXT,"
                    + PACKAGE_ICON  + " INTEGER, "
                    + PACKAGE_LABEL + " TEXT, "
                    + PACKAGE_ENABLED + " INTEGER "
                    +")");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping and recreating the table discards all stored rows on any version increase.
            if (newVersion > oldVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + PKG_TABLE);
                onCreate(db);
            }
        }
    }
}
