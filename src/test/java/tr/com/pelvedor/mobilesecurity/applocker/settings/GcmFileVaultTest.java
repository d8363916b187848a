/*
 * Runs GcmFileVault against files in the emulated external storage. Encrypting a picture deletes
 * it and writes an unreadable copy named by the given UUID into the vault folder. It also stores
 * the picture's original path and extension in the repository, and decryption succeeds only while
 * the same password reset account is set. The other tests cover restoring a vault file whose
 * record was deleted, and removing or restoring a vault file that does not exist.
 */
package tr.com.pelvedor.mobilesecurity.applocker.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import tr.com.pelvedor.mobilesecurity.applocker.AppTest;
import tr.com.pelvedor.mobilesecurity.applocker.model.picture.EncryptedPicture;

public class GcmFileVaultTest extends AppTest {
    @Test
    public void encryptedFileOpensOnlyWithItsAccountsKey() throws Exception {
        AppSettings.getInstance().setPasswordResetAccount("owner@example.com");
        byte[] bytes = "not really a jpeg".getBytes("UTF-8");
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        Files.write(photo.toPath(), bytes);
        UUID id = UUID.randomUUID();

        String path = GcmFileVault.getInstance().encryptFile(photo.getPath(), id);
        // The encrypted copy is expected as <uuid>.caplef inside the vault folder under the
        // storage root, and the plain file must be gone.
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".ACME/" + id + ".caplef").getPath(), path);
        assertFalse(photo.exists());
        // The stored bytes must not contain the plaintext word, so the content was transformed and
        // not just moved.
        assertFalse(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8").contains("jpeg"));
        assertArrayEquals(bytes, GcmFileVault.getInstance().decryptFile(path, false));
        EncryptedPicture row = DataManager.getInstance().getRepository().getById(id);
        assertEquals(photo.getPath(), row.getFilePath());
        assertEquals(".jpg", row.getExtension());

        AppSettings.getInstance().setPasswordResetAccount("other@example.com");
        // A fresh GcmFileVault is used; with a different account set, decryptFile returns null
        // instead of the original bytes.
        assertNull(new GcmFileVault().decryptFile(path, false));
    }

    @Test
    public void pictureWithoutRecordIsRestoredBesidePicturesRestoredInTheSameSecond() throws Exception {
        AppSettings.getInstance().setPasswordResetAccount("owner@example.com");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // pictures restored just before, named after this second and the next two
        long now = System.currentTimeMillis();
        // Three one-byte files holding 0 are named JPEG_yyyyMMdd_HHmmss for now, now + 1 s and now
        // + 2 s. Any time-based name the restore picks in the next moments is therefore already
        // taken.
        for (int s = 0; s < 3; s++)
            Files.write(new File(pictures, "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date(now + s * 1000)) + ".jpg").toPath(), new byte[]{0});
        File photo = new File(pictures, "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1});
        UUID id = UUID.randomUUID();
        GcmFileVault.getInstance().encryptFile(photo.getPath(), id);
        // Deleting the record leaves the vault file with no original path, so restoreToGallery has
        // to pick a new name in the pictures folder.
        DataManager.getInstance().getRepository().deleteById(id);

        assertTrue(GcmFileVault.getInstance().restoreToGallery(id + ".caplef"));
        int restored = 0;
        for (File file : pictures.listFiles())
            restored += Files.readAllBytes(file.toPath())[0];
        // photo.jpg was removed by encryption, so four files mean the restored picture overwrote
        // none of the three. It is the only file holding 1, so the first bytes sum to 1.
        assertEquals(4, pictures.listFiles().length);
        assertEquals(1, restored);
    }

    @Test
    public void missingVaultFileIsNeitherRemovedNorRestored() throws Exception {
        String name = UUID.randomUUID() + ".caplef";
        GcmFileVault vault = GcmFileVault.getInstance();
        // no vault folder yet, then a folder without the file
        assertFalse(vault.removeVaultFile(name));
        assertFalse(vault.restoreToGallery(name));
        new File(Environment.getExternalStorageDirectory(), ".ACME").mkdirs();
        assertFalse(vault.removeVaultFile(name));
        assertFalse(vault.restoreToGallery(name));
        // decryptFile gets a bare file name with no matching file and returns null.
        assertNull(vault.decryptFile(name, false));
    }
}
