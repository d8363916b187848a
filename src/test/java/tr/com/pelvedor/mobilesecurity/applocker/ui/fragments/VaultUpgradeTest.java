/*
 * Checks that a file encrypted by StreamFileVault is upgraded to GcmFileVault's format when
 * MainActivity opens the vault at API level 24. The old file is made first, at the test's own SDK
 * level. Then SDK_INT is raised, the activity is launched and the positive button of its latest
 * dialog is clicked. ImageVaultFragment.vaultFiles is then polled until it holds one file with the
 * new suffix, and the checks cover deletion of the old file, a byte-exact round trip and the saved
 * settings version.
 */
package tr.com.pelvedor.mobilesecurity.applocker.ui.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import tr.com.pelvedor.mobilesecurity.applocker.AppTest;
import tr.com.pelvedor.mobilesecurity.applocker.MainActivity;
import tr.com.pelvedor.mobilesecurity.applocker.model.VaultFile;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.settings.GcmFileVault;
import tr.com.pelvedor.mobilesecurity.applocker.settings.StreamFileVault;

public class VaultUpgradeTest extends AppTest {
    /** Idles the main looper while the app's own threads work, until done or 60 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each pass idles the main looper so callbacks posted by background work can run, then
        // sleeps 10 ms; after 60 s it simply returns, so a timeout shows up as a failed assertion
        // later, not here.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(getMainLooper()).idle();
    }

    @Test
    public void oldVaultFileIsUpgradedToGcmOnSdk24() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        AppSettings.getInstance().setPasswordResetAccount("user@example.com");
        AppSettings.getInstance().save();
        // the host's part: Android 7 and below had a "Crypto" provider with SHA1PRNG
        Security.addProvider(new Provider("Crypto", "1.0", "host") {{
            put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
        }});
        int sdk = Build.VERSION.SDK_INT;
        try {
            File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p.jpg");
            photo.getParentFile().mkdirs();
            byte[] picture = {1, 2, 3, 4, 5, 6, 7, 8, 9};
            Files.write(photo.toPath(), picture);
            // encryptFile returns the encrypted file's path; keeping it as a File lets the test
            // check afterwards that the upgrade deleted it.
            File old = new File(StreamFileVault.getInstance().encryptFile(photo.getPath(), UUID.randomUUID()));

            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
            Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("openVault", true)).setup();
            await(() -> ShadowDialog.getLatestDialog() != null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The reference is read once, so the wait below passes only if the fragment fills this
            // same list rather than assigning a new one.
            List<VaultFile> files = ImageVaultFragment.vaultFiles;
            await(() -> files.size() == 1 && files.get(0).getName().endsWith(".caplef"));

            assertFalse(old.exists());
            assertArrayEquals(picture, GcmFileVault.getInstance().decryptFile(files.get(0).getPath(), false));
            assertEquals(1, AppSettings.getInstance().getVersion());
            assertEquals(0, ImageVaultFragmentTest.vaultThreads());
        } finally {
            // Both are process-wide static state, restored even when a step above throws, so later
            // tests don't run at level 24 or with the extra provider.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            Security.removeProvider("Crypto");
        }
    }
}
