/*
 * Row model for the EncryptedPicture table. As an Entity, it writes its id, name, file path and
 * extension into ContentValues keyed by column name, and reads them back from a Cursor by fixed
 * position. The id is a UUID stored as text. Writes go by name but reads go by index, so a cursor
 * passed to readFromCursor must be queried with ALL_COLUMNS in that exact order.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model.picture;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

import tr.com.pelvedor.mobilesecurity.applocker.database.Entity;

public class EncryptedPicture implements Entity {
    public static final String TABLE_NAME = "EncryptedPicture";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_FILE_PATH = "FilePath";
    public static final String COLUMN_EXTENSION = "Extension";
    /**
     * The order of this projection must match the INDEX_ constants. If one is reordered without
     * the other, readFromCursor puts values into the wrong fields.
     */
    public static final String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_NAME, COLUMN_FILE_PATH, COLUMN_EXTENSION};

    /**
     * Each index is a position in ALL_COLUMNS. For example, FilePath is the third name there, so
     * its index is 2.
     */
    public static final int INDEX_ID = 0;
    public static final int INDEX_NAME = 1;
    public static final int INDEX_FILE_PATH = 2;
    public static final int INDEX_EXTENSION = 3;

    private String name;
    private String filePath;
    private String extension;
    private UUID id;

    /**
     * Gets a fresh random id. The text fields start as empty strings rather than null.
     */
    public EncryptedPicture() {
        this.id = UUID.randomUUID();
        this.filePath = "";
        this.name = "";
        this.extension = "";
    }

    /**
     * A new random id is drawn each time, so two objects with the same path still become separate
     * rows.
     */
    public EncryptedPicture(String filePath, String name, String extension) {
        this.id = UUID.randomUUID();
        this.filePath = filePath;
        this.name = name;
        this.extension = extension;
    }

    /**
     * Keeps a known id, for rebuilding or updating a row that already exists.
     */
    public EncryptedPicture(UUID id, String filePath, String name, String extension) {
        this.id = id;
        this.filePath = filePath;
        this.name = name;
        this.extension = extension;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // The id is written as the standard 36-character UUID string. A null id, for example after
        // setId(null), throws here.
        contentValues.put(COLUMN_ID, id.toString());
        contentValues.put(COLUMN_NAME, name);
        contentValues.put(COLUMN_FILE_PATH, filePath);
        contentValues.put(COLUMN_EXTENSION, extension);

        return contentValues;
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        // The cursor must already be on a row. UUID.fromString throws if the stored text is not a
        // valid UUID, and also throws if the column is null.
        this.id = UUID.fromString(cursor.getString(INDEX_ID));
        this.name = cursor.getString(INDEX_NAME);
        this.filePath = cursor.getString(INDEX_FILE_PATH);
        this.extension = cursor.getString(INDEX_EXTENSION);
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public UUID getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getName() {
        return name;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
