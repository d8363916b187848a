/*
 * Holds the application context and the single lock that repositories synchronize on, and hands
 * out short-lived DbSession objects; constructing it opens the database once so schema creation or
 * migration happens immediately.
 */
package tr.com.pelvedor.mobilesecurity.applocker.database;

import android.content.Context;

public class DatabaseManager
{
    private final Context context;
    private final Object lock = new Object();

    public DatabaseManager(Context context)
    {
        this.context = context;

        // initialize db
        synchronized (lock) {
            // Opening a writable session makes the open helper create or upgrade the schema now;
            // the cursor from the query is closed at once.
            DbSession ds = openWritableSession();
            try {
                ds.getDatabase().rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table'", null).close();
            } finally {
                ds.close();
            }
        }
    }

    // public members

    public DbSession openWritableSession()
    {
        return new DbSession(this, false);
    }

    public DbSession openReadableSession()
    {
        return new DbSession(this, true);
    }

    public Context getContext()
    {
        return context;
    }

    public Object getLock()
    {
        return lock;
    }
}
