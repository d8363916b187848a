/*
 * Wraps one open SQLiteDatabase with the SQLiteOpenHelper that produced it; each session builds
 * its own helper, and that helper runs MigrationRunner when the database file is new or older than
 * DB_VERSION. A session is used and then closed, after which getDatabase refuses access.
 */
package tr.com.pelvedor.mobilesecurity.applocker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbSession
{
    private static final String DB_NAME = "PelvedorAppLocker.db";
    /**
     * Raising this makes onUpgrade run the migrations after the stored version, while onCreate
     * runs all of them up to it.
     */
    private static final int DB_VERSION = 1;
    private final DatabaseManager manager;
    private OpenHelper helper;
    private SQLiteDatabase database;
    private boolean closed;

    // constructor

    public DbSession(DatabaseManager manager, boolean readOnly)
    {
        this.manager = manager;
        this.closed = false;

        helper = new OpenHelper(this.manager.getContext());
        database = readOnly ? helper.getReadableDatabase() : helper.getWritableDatabase();
    }

    private class OpenHelper extends SQLiteOpenHelper
    {
        public OpenHelper(Context context)
        {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            MigrationRunner runner = new MigrationRunner(db);
            runner.migrateTo(DB_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            MigrationRunner runner = new MigrationRunner(db);

            runner.runMigrations(oldVersion, newVersion);
        }
    }

    // public members

    public void close()
    {
        // The closed flag makes repeated calls harmless; the database is closed before its helper.
        if (!closed) {

            if (database != null) {
                database.close();
                database = null;
            }

            if (helper != null) {
                helper.close();
                helper = null;
            }

            closed = true;
        }
    }

    public DatabaseManager getManager()
    {
        return manager;
    }

    public SQLiteDatabase getDatabase()
    {
        // Throws instead of returning the nulled field once close has run.
        if (closed) {
            throw new IllegalStateException("Data context was disposed before.");
        }
        return database;
    }
}
