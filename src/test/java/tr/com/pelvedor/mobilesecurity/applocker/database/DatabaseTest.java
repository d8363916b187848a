/*
 * Tests the picture database layer. It covers the migration that creates the EncryptedPicture
 * table on an empty database, the repository's insert, lookup, ordering and delete through
 * DataManager, and a DbSession that refuses use once closed.
 */
package tr.com.pelvedor.mobilesecurity.applocker.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import tr.com.pelvedor.mobilesecurity.applocker.AppTest;
import tr.com.pelvedor.mobilesecurity.applocker.model.picture.EncryptedPicture;
import tr.com.pelvedor.mobilesecurity.applocker.settings.DataManager;

public class DatabaseTest extends AppTest {
    @Test
    public void migrationFromVersionZeroCreatesPictureTable() {
        // A null path gives an in-memory database at version 0, so nothing is left on disk.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        assertTrue(new MigrationRunner(db).migrateTo(1));
        Cursor c = db.query("EncryptedPicture", EncryptedPicture.ALL_COLUMNS, null, null, null, null, null);
        // The query fails if the table or any listed column is missing, and the column count
        // equals the size of ALL_COLUMNS, four.
        assertEquals(4, c.getColumnCount());
        c.close();
        db.close();
    }

    @Test
    public void repositoryStoresFindsOrdersAndDeletes() {
        DataManager.EncryptedPictureRepository repository = DataManager.getInstance().getRepository();
        EncryptedPicture b = new EncryptedPicture("/p/b.jpg", "b", ".jpg");
        EncryptedPicture a = new EncryptedPicture("/p/A.png", "A", ".png");
        EncryptedPicture c = new EncryptedPicture("/p/c.jpg", "c", ".jpg");
        // The pictures are inserted as b, A, c, so the order read back comes from the repository,
        // not from insertion.
        for (EncryptedPicture p : new EncryptedPicture[]{b, a, c}) repository.insert(p);

        assertEquals("/p/A.png", repository.getById(a.getId()).getFilePath());
        // findById takes the id as text and still matches it written in upper case.
        assertEquals("b", repository.findById(b.getId().toString().toUpperCase()).getName());
        List<String> names = new ArrayList<>();
        for (EncryptedPicture p : repository.getAll()) names.add(p.getName());
        assertEquals(Arrays.asList("A", "b", "c"), names);

        repository.deleteById(b.getId());
        assertNull(repository.getById(b.getId()));
        assertEquals(2, repository.getAll().size());
        // An id that was never stored returns null rather than throwing.
        assertNull(repository.getById(UUID.randomUUID()));
    }

    @Test
    public void closedSessionRefusesUse() {
        DbSession session = new DatabaseManager(RuntimeEnvironment.getApplication()).openReadableSession();
        session.getDatabase();
        session.close();
        // A second close is accepted; only later use of the database throws.
        session.close();
        assertThrows(IllegalStateException.class, session::getDatabase);
    }
}
