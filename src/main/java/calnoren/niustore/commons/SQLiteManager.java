/*
 * Lazily created singleton that owns one SQLiteOpenHelper for the database file calnoren-order-db,
 * built with the context from MyApplication. On first open the helper creates the cart, promotion,
 * present and province tables, then runs each line of the province.txt asset as SQL to seed data.
 * When the schema version rises it drops only T_CART and reruns the IF NOT EXISTS creates, so the
 * other three tables keep their rows and old columns, and seeding is not repeated. Callers get
 * database handles through the two synchronized getters.
 */
package calnoren.niustore.commons;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import calnoren.niustore.base.MyApplication;

public class SQLiteManager {

    private static final String TAG = SQLiteManager.class.getName();

    /**
     * 版本号
     */
    public static final int SCHEMA_VERSION = 1000;
    public static final String DATABASE_NAME = "calnoren-order-db";
    private static OpenHelper helper = null;

    private static SQLiteManager instance = null;
    private SQLiteManager() { }


    public static SQLiteManager getInstance() {

        // The helper is built only together with the first instance, so MyApplication.getContext()
        // must already be set, that is, after Application.onCreate.
        if (instance == null) {
            instance = new SQLiteManager();
            helper = new OpenHelper(MyApplication.getContext(), DATABASE_NAME, null);
        }
        return instance;

    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        // All calls share the one OpenHelper made in getInstance, and so its connection. Opening
        // runs onCreate on a new file, or onUpgrade when SCHEMA_VERSION is above the stored version.
        return helper.getReadableDatabase();
    }

    public synchronized SQLiteDatabase getWritableDatabase() {

        // Uses the same shared helper; the first call of either getter may run onCreate or
        // onUpgrade.
        return helper.getWritableDatabase();
    }

    private static class OpenHelper extends SQLiteOpenHelper
    {

        public OpenHelper(Context context, String database, SQLiteDatabase.CursorFactory factory) {
            // A null factory gives the default cursors.
            super(context, database, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Tables must exist before seeding, because the seed SQL targets T_PROVINCE.
            // SQLiteOpenHelper runs this inside a transaction, but seeding errors are caught
            // below, so a partial seed still commits.
            createAllTables(db);
            writeFromProviceFile(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Dropping first lets T_CART come back with the current columns. The IF NOT EXISTS
            // creates leave the other tables untouched.
            dropTables(db);
            createAllTables(db);
        }

        private void createAllTables(SQLiteDatabase db)
        {
            String createSQL;

            //CART表
            createSQL = "CREATE TABLE IF NOT EXISTS T_CART ("
                    + "'ID' INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "'PRODUCT_ID' INTEGER ,"
                    + "'NAME' TEXT ,"
                    + "'PROMOTION_ID' INTEGER ,"
                    + "'RID' INTEGER ,"
                    + "'UID' INTEGER ,"
                    + "'QUANTITY' TEXT ,"
                    + "'STATE' INTEGER ,"
                    + "'UNIT_NAME' TEXT ,"
                    + "'ORIG_PRICE' TEXT ,"
                    + "'TOTAL_PRICE' TEXT ,"
                    + "'REAL_PRICE' TEXT ,"
                    + "'INTEGRAL' INTEGER ,"
                    + "'PROMOTION_INFO' TEXT"
                    + ");";
            // Quantity and the price columns are stored as TEXT, so callers convert them to
            // numbers themselves.
            db.execSQL(createSQL);

            //满减规则表
            createSQL = "CREATE TABLE IF NOT EXISTS T_PROMOTION ("
                    + "'ID' INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "'PROMOTION_ID' INTEGER ,"
                    + "'FULL_NUM' INTEGER ,"
                    + "'FREE_NUM' INTEGER ,"
                    + "'RID' INTEGER ,"
                    + "'UID' INTEGER ,"
                    + "'STATE' INTEGER"
                    + ");";
            db.execSQL(createSQL);

            //赠品规则表
            createSQL = "CREATE TABLE IF NOT EXISTS T_PRESENT ("
                    + "'ID' INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "'PROMOTION_ID' INTEGER ,"
                    + "'PRESENT_ID' INTEGER ,"
                    + "'PRESENT_NUM' INTEGER ,"
                    + "'NAME' INTEGER ,"
                    + "'RID' INTEGER ,"
                    + "'UID' INTEGER ,"
                    + "'STATE' INTEGER"
                    + ");";
            db.execSQL(createSQL);

            // CODE is the key and is not autoincremented, so the seed rows supply it; a duplicate
            // code makes execSQL throw.
            createSQL = "CREATE TABLE IF NOT EXISTS T_PROVINCE"
                    + "("
                    +"'CODE' INTEGER PRIMARY KEY,"
                    + "'NAME' TEXT ,"
                    + "'LEVEL' INTEGER ,"
                    + "'PARENT_CODE' INTEGER ,"
                    + "'IS_SHOW' INTEGER ,"
                    + "'ORDER_NO' INTEGER"
                    + ");";
            db.execSQL(createSQL);

        }

        private void dropTables(SQLiteDatabase db)
        {

            String dropSQL;

            // T_CART表
            dropSQL = "DROP TABLE IF EXISTS T_CART";
            db.execSQL(dropSQL);
        }

        // 逐行执行assets中province.txt里的SQL语句
        private void writeFromProviceFile(SQLiteDatabase db){

            BufferedReader reader = null;
            try {
                // No charset is given, so the platform default is used to decode the asset.
                reader = new BufferedReader(new InputStreamReader(MyApplication.getInstance().getApplicationContext().getResources().getAssets().open("province.txt")));
                String _sql;

                // Each line must hold exactly one whole statement. The first failing line ends the
                // loop through the catch, and the rows already run stay in place.
                while (((_sql = reader.readLine()) != null)) {
                    db.execSQL(_sql);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the asset stream is released whether or not seeding failed.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


        }

    }


}
