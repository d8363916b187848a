/*
 * Applies a fixed, ordered array of schema migrations to the database passed in by the open
 * helper; a migration's version is its position in the array, and getVersion is not consulted
 * here.
 */
package tr.com.pelvedor.mobilesecurity.applocker.database;

import android.database.sqlite.SQLiteDatabase;

import tr.com.pelvedor.mobilesecurity.applocker.database.migrations.CreateEncryptedPictureTable;

public class MigrationRunner
{
    private final Migration[] migrations;
    private SQLiteDatabase database;

    public MigrationRunner(SQLiteDatabase database)
    {
        this.database = database;
        this.migrations = new Migration[] {
            new CreateEncryptedPictureTable()
        };
    }

    public boolean runMigrations(int oldVersion, int newVersion)
    {
        int count = migrations.length;

        // Versions are one-based positions: starting from oldVersion 0 with one migration, only
        // migrations[0] runs; the first step that returns false ends the run with false.
        for (int i = oldVersion + 1; i <= count; i++) {
            Migration currentMigration = migrations[i - 1];
            if (!currentMigration.migrate(this)) {
                return false;
            }
        }
        return true;
    }

    // public members

    public boolean migrateTo(int version)
    {
        return runMigrations(0, version);
    }

    public SQLiteDatabase getDatabase()
    {
        return database;
    }
}
