/*
 * Gives each DAO one database handle from SQLiteManager.getInstance(). Both getters close any
 * still-open handle before they fetch and store a fresh one, and close() releases it afterward;
 * all three synchronize on the DAO.
 */
package calnoren.niustore.dao;

import android.database.sqlite.SQLiteDatabase;

import calnoren.niustore.commons.SQLiteManager;

public abstract class AbstractDao {

    private SQLiteManager manager = SQLiteManager.getInstance();

    private SQLiteDatabase database;

    public synchronized SQLiteDatabase getReadableDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = manager.getReadableDatabase();
        return database;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = manager.getWritableDatabase();
        return database;
    }

    /**
     * Exceptions from closing are printed and swallowed, so callers can use this in finally
     * blocks.
     */
    public synchronized void close() {
        try {
            if (database != null) {
                if (database.isOpen()) {
                    database.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
