/*
 * Generic base for table-backed stores of Entity objects: subclasses supply the table name,
 * columns and sort order. Each public operation opens a fresh DbSession inside the manager's
 * shared lock and closes it in a finally block; writes then notify the optional ChangeObserver.
 * Rows become objects by creating an empty entity and letting it read the current cursor row, with
 * the Id column, holding UUID text, as the key.
 */
package tr.com.pelvedor.mobilesecurity.applocker.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import tr.com.pelvedor.mobilesecurity.applocker.model.picture.EncryptedPicture;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FileNames;

public abstract class Repository<T extends Entity>
{
    /**
     * Column holding each row's UUID as text; every id-based lookup, update and delete matches on
     * it.
     */
    private static final String ID_COLUMN = "Id";

    private final DatabaseManager manager;
    private final Class<T> entityClass;
    private final ChangeObserver changeObserver;

    // constructor

    public Repository(DatabaseManager manager, Class<T> clazz, ChangeObserver changeObserver)
    {
        this.manager = manager;
        this.entityClass = clazz;
        this.changeObserver = changeObserver;
    }

    /**
     * Returns a blank entity for readEntity to fill: EncryptedPicture is built with its
     * constructor and any other class through reflection, which needs an accessible no-argument
     * constructor; any exception is printed and null is returned.
     */
    private T createEntity()
    {
        T result = null;

        try {
            if (FileNames.equalsNullSafe(entityClass.getName(), EncryptedPicture.class.getName())) {
                result = (T) new EncryptedPicture();
            } else {
                result = entityClass.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // public members

    public void insert(T entity)
    {
        synchronized (manager.getLock()) {
            DbSession ds = manager.openWritableSession();
            try {
                ContentValues cv = entity.toContentValues();

                ds.getDatabase().insert(getTableName(), null, cv);
            } finally {
                ds.close();
            }
        }
        // The observer runs after the lock is released and the session is closed.
        notifyChanged();
    }

    public void deleteAll()
    {
        synchronized (manager.getLock()) {
            DbSession ds = manager.openWritableSession();
            try {
                ds.getDatabase().delete(getTableName(), null, null);
            } finally {
                ds.close();
            }
        }
        notifyChanged();
    }

    public T getById(UUID id)
    {
        synchronized (manager.getLock()) {
            DbSession ds = manager.openReadableSession();
            try {
                // Only the column name is passed because queryOne appends the comparison itself;
                // the match ignores case, and when no row matches the result is null.
                return queryOne(ds, ID_COLUMN, id.toString());
            } finally {
                ds.close();
            }
        }
    }

    public List<T> getAll()
    {
        synchronized (manager.getLock()) {
            // The session is opened inside try, so if opening fails ds stays null and the finally
            // block skips close.
            DbSession ds = null;
            try {
                ds = manager.openReadableSession();
                return queryList(ds, null, null, getOrderBy());
            } finally {
                if (ds != null) {
                    ds.close();
                }
            }
        }
    }

    // abstract members

    protected abstract String getTableName();
    protected abstract String getOrderBy();
    protected abstract String[] getColumns();

    /**
     * Called once per cursor row; a null from createEntity is returned as is, without reading the
     * row.
     */
    protected T readEntity(Cursor cursor)
    {
        T result = createEntity();
        if (result != null) {
            result.readFromCursor(cursor);
        }
        return result;
    }

    /**
     * Counts rows whose given column equals value; value is bound as a parameter, while the table
     * and column names are formatted into the SQL.
     */
    protected boolean exists(DbSession ds, String idColumnName, String value)
    {
        Long count = DatabaseUtils.longForQuery(
                ds.getDatabase(),
                String.format("SELECT COUNT(*) FROM %s WHERE %s=? LIMIT 1", getTableName(), idColumnName),
                new String[] { value });
        return count > 0;
    }

    protected T queryOne(DbSession ds, String whereClause, String value)
    {
        T result = null;

        SQLiteDatabase db = ds.getDatabase();

        // Turns a bare column name into a parameterized, case-insensitive equality, so Id becomes
        // Id = ? COLLATE NOCASE.
        whereClause += " = ? COLLATE NOCASE";

        String[] whereArgs = new String[] { value };

        Cursor cursor = db.query(getTableName(), getColumns(), whereClause, whereArgs, null, null, null, null);
        // Only the first matching row is read, and the cursor is closed on both the found and the
        // empty path.
        if (cursor != null && cursor.moveToFirst()) {
            try {
                result = readEntity(cursor);
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    protected List<T> queryList(DbSession ds, String whereClause, String[] whereArgs, String orderBy)
    {
        List<T> result = new ArrayList<T>();

        Cursor cursor = ds.getDatabase().query(getTableName(), getColumns(), whereClause, whereArgs, null, null, orderBy);
        // Walks every row in the given order; with no rows the result is an empty list rather than
        // null, and the cursor is closed either way.
        if (cursor != null && cursor.moveToFirst()) {

            try {
                do {
                    T entity = readEntity(cursor);
                    result.add(entity);
                } while(cursor.moveToNext());
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Passes this repository so a single observer can tell which store changed.
     */
    protected void notifyChanged()
    {
        if (changeObserver != null) {
            changeObserver.onChanged(this);
        }
    }

    //
    // getters and setters
    //

    public DatabaseManager getManager()
    {
        return manager;
    }

    public Class<T> getEntityClass()
    {
        return entityClass;
    }

    public void deleteById(UUID id)
    {
        synchronized (manager.getLock()) {
            DbSession ds = manager.openWritableSession();
            try {
                // Exact, case-sensitive match on the Id text, unlike the NOCASE lookup used by
                // getById.
                ds.getDatabase().delete(
                        getTableName(),
                        String.format("%s=?",ID_COLUMN),
                        new String[] { id.toString() }
                        );
            } finally {
                ds.close();
            }
        }
        notifyChanged();
    }

    public void update(T entity)
    {
        synchronized (manager.getLock()) {
            DbSession ds = manager.openWritableSession();
            try {
                // All fields come from toContentValues and the row is chosen by entity.getId(); if
                // no row has that Id nothing is changed or inserted, yet observers are still
                // notified.
                ContentValues cv = entity.toContentValues();

                ds.getDatabase().update(
                        getTableName(),
                        cv,
                        String.format("%s=?",ID_COLUMN),
                        new String[] { entity.getId().toString() }
                );
            } finally {
                ds.close();
            }
        }
        notifyChanged();
    }

    // inner interface

    public interface ChangeObserver
    {
        <T extends Entity> void onChanged(Repository<T> repository);
    }
}
