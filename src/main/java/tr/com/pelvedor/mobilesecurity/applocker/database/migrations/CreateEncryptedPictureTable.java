/*
 * Migration that creates the EncryptedPicture table, keyed by a text Id, with Name, FilePath and
 * Extension columns; it reports itself as version 1 and returns true after running.
 */
package tr.com.pelvedor.mobilesecurity.applocker.database.migrations;

import tr.com.pelvedor.mobilesecurity.applocker.database.Migration;
import tr.com.pelvedor.mobilesecurity.applocker.database.MigrationRunner;

public class CreateEncryptedPictureTable implements Migration
{
    public CreateEncryptedPictureTable()
    {
    }

    @Override
    public boolean migrate(MigrationRunner runner)
    {
        // IF NOT EXISTS lets this statement run again on a database that already has the table
        // without raising an error.
        runner.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS EncryptedPicture ( " +
                "Id TEXT PRIMARY KEY UNIQUE NOT NULL, " +
                "Name TEXT, " +
                "FilePath TEXT, " +
                "Extension TEXT ); "
        );

        return true;
    }

    @Override
    public int getVersion()
    {
        return 1;
    }
}
