package tr.com.pelvedor.mobilesecurity.applocker.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

/**
 * A row type for Repository. getId supplies the value matched against its Id column.
 */
public interface Entity
{
    // return ID for entity
    UUID getId();

    // read entity from data reader cursor
    void readFromCursor(Cursor cursor);

    // return entity fields as ContentValues object
    ContentValues toContentValues();
}
