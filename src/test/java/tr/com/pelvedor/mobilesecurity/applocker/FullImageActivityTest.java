/*
 * Robolectric tests of the full-screen vault image viewer. The first test encrypts the same PNG
 * twice into the vault list and opens the first copy, then restores it with the unlock button. It
 * deletes the second copy through its confirmation dialog and drags the view down to close it. The
 * second test opens a position while the vault list is empty. unlock waits on the activity's
 * worker thread, so the file system can be checked right after.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import tr.com.pelvedor.mobilesecurity.applocker.model.VaultFile;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.settings.DataManager;
import tr.com.pelvedor.mobilesecurity.applocker.settings.GcmFileVault;
import tr.com.pelvedor.mobilesecurity.applocker.ui.fragments.ImageVaultFragment;

public class FullImageActivityTest extends AppTest {
    private static FullImageActivity open(int position) {
        Intent intent = new Intent().putExtra("imagePosition", position);
        return Robolectric.buildActivity(FullImageActivity.class, intent).setup().get();
    }

    private static void unlock(FullImageActivity activity) throws Exception {
        activity.findViewById(R.id.activity_full_image_unlock_button).performClick();
        // The thread comes from the private unlockThread field; join waits up to 30 seconds and
        // returns without failing if the thread is still running, leaving the assertions to catch
        // it.
        Field thread = FullImageActivity.class.getDeclaredField("unlockThread");
        thread.setAccessible(true);
        ((Thread) thread.get(activity)).join(30000);
    }

    @Test
    public void openRestoreDeleteAndDragAway() throws Exception {
        AppSettings.getInstance().setPasswordResetAccount("owner@example.com");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] bytes = Files.readAllBytes(photo.toPath());
        UUID[] ids = {UUID.randomUUID(), UUID.randomUUID()};
        for (UUID id : ids) {
            // The photo is written afresh for each id, because the assertion after the loop
            // expects encryption to leave no source file.
            Files.write(photo.toPath(), bytes);
            String path = GcmFileVault.getInstance().encryptFile(photo.getPath(), id);
            // The positions given to open follow this order: 0 is the first id and 1 the second.
            ImageVaultFragment.vaultFiles.add(new VaultFile(id + ".caplef", path));
        }
        assertFalse(photo.exists());

        FullImageActivity first = open(0);
        ImageView image = first.findViewById(R.id.activity_full_image_imageview);
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 seconds; each pass advances the main looper by 100 ms for posted
        // results and sleeps 20 ms so background decoding can progress.
        while (image.getDrawable() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(image.getDrawable());

        unlock(first);
        // Unlocking must put the exact original bytes back at the original path.
        assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
        assertFalse(new File(ImageVaultFragment.vaultFiles.get(0).getPath()).exists());
        assertNull(DataManager.getInstance().getRepository().getById(ids[0]));
        unlock(first); // a second tap finds no file and must not crash
        Intent main = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("openVault", false));

        FullImageActivity second = open(1);
        second.findViewById(R.id.activity_full_image_delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The vault list entry is still read here to get the encrypted file's path for the check.
        assertFalse(new File(ImageVaultFragment.vaultFiles.get(1).getPath()).exists());
        assertNull(DataManager.getInstance().getRepository().getById(ids[1]));
        assertTrue(shadowOf(second).getNextStartedActivity().getBooleanExtra("openVault", false));

        View base = second.findViewById(R.id.activity_full_image_base_layout);
        int h = base.getHeight();
        // Each row is an action and a y coordinate at x = 10: a press at the top, then two moves
        // past half the view height; for h = 800 they land at 410 and 420.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, h / 2 + 10}, {MotionEvent.ACTION_MOVE, h / 2 + 20}})
            base.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        // One second of looper time lets the close run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(second.isFinishing());
    }

    /**
     * Relies on AppTest having emptied vaultFiles, so position 0 has no entry.
     */
    @Test
    public void reopenedInANewProcessTheScreenClosesForLackOfItsPhoto() {
        // the system brings the screen back, but the vault's list has not been read again
        assertTrue(open(0).isFinishing());
    }
}
