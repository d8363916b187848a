/*
 * Covers importing pictures into the encrypted vault through two screens. SimpleImageActivity
 * first lists the albums found in the public Pictures and DCIM folders, then shows a grid of one
 * album's images. Tapping import runs on another thread, moves the selected files into the vault
 * and then starts MainActivity with openVault set. PhotosActivity does the same for a LockItem
 * list handed over through BaseApplication and shows a progress dialog while it works. Because the
 * import ends off the main thread, the helpers poll for the started activity instead of expecting
 * it right after the click.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Environment.DIRECTORY_DCIM;
import static android.os.Environment.DIRECTORY_PICTURES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import tr.com.pelvedor.mobilesecurity.applocker.model.LockItem;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.settings.DataManager;
import tr.com.pelvedor.mobilesecurity.applocker.ui.fragments.ImageVaultFragment;

public class PhotoImportTest extends AppTest {
    private static File write(String type, String path) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(type), path);
        // Creates the album folders first, since Files.write does not create missing parent
        // directories.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the import thread to start the next activity. */
    private static Intent started(Activity activity) throws Exception {
        Intent intent;
        // Checks up to 500 times, with a 20 ms sleep and a looper run between checks, so it gives
        // up after about ten seconds and returns null.
        for (int i = 0; (intent = shadowOf(activity).getNextStartedActivity()) == null && i < 500; i++) {
            Thread.sleep(20);
            idle();
        }
        // One more looper run lets work posted together with the start finish before the caller
        // inspects the screen.
        idle();
        return intent;
    }

    private static boolean checked(GridView grid, int position) {
        return ((CheckBox) grid.getChildAt(position).findViewById(R.id.check)).isChecked();
    }

    @Test
    public void albumPicturesImportIntoVault() throws Exception {
        AppSettings.getInstance().setPasswordResetAccount("owner@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        write(DIRECTORY_PICTURES, "Trip/a.jpg");
        File b = write(DIRECTORY_DCIM, "Camera/b.png"), c = write(DIRECTORY_DCIM, "Camera/c.JPEG");
        // The .txt file is left out of the album, so Camera counts only b.png and c.JPEG; the
        // upper-case extension still counts as a picture.
        write(DIRECTORY_DCIM, "Camera/notes.txt");

        // the intent of the vault's "add photo" button
        Intent add = new Intent(RuntimeEnvironment.getApplication(), SimpleImageActivity.class)
                .putExtra("frameIndex", FragmentIds.ADD_PHOTO_FRAGMENT);
        SimpleImageActivity albums = Robolectric.buildActivity(SimpleImageActivity.class, add).setup().get();
        idle();
        ListView list = albums.findViewById(R.id.album_list);
        ArrayList<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(list.getItemAtPosition(i));
        // There is one album per folder that holds pictures, shown as the folder name with the
        // image count in brackets: Trip from Pictures and Camera from DCIM.
        assertEquals(2, names.size());
        assertTrue(names.contains("Trip (1)"));
        shadowOf(list).performItemClick(names.indexOf("Camera (2)"));

        SimpleImageActivity pictures = Robolectric.buildActivity(SimpleImageActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        idle();
        GridView grid = pictures.findViewById(R.id.grid);
        assertEquals(2, grid.getCount());
        // nothing selected: import does nothing
        pictures.findViewById(R.id.activity_list_items_import_button).performClick();
        // No dialog appears, which shows the empty selection stopped the import before it began.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        idle();
        assertTrue(checked(grid, 0) && checked(grid, 1));
        pictures.findViewById(R.id.activity_list_items_import_button).performClick();

        Intent back = started(pictures);
        assertTrue(back.getBooleanExtra("openVault", false));
        // After the import the picked files are gone from the camera folder. Two files ending in
        // .caplef sit in the hidden .ACME folder at the root of external storage, one per picture,
        // each with its own repository row.
        assertFalse(b.exists() || c.exists());
        assertEquals(2, new File(Environment.getExternalStorageDirectory(), ".ACME")
                .list((dir, name) -> name.endsWith(".caplef")).length);
        assertEquals(2, DataManager.getInstance().getRepository().getAll().size());
        // a second tap on import runs it again
        pictures.findViewById(R.id.activity_list_items_import_button).performClick();
        assertTrue(started(pictures).getBooleanExtra("openVault", false));

        // Given the returned intent, MainActivity opens on pager page 1, the Vault tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // vaultFiles is a static list filled off the main thread, so the test waits up to ten
        // seconds for both entries before reading the grid.
        for (int i = 0; ImageVaultFragment.vaultFiles.size() < 2 && i < 500; i++) Thread.sleep(20);
        GridView vault = main.findViewById(R.id.activity_image_vault_image_grid_view);
        assertEquals(2, vault.getCount());
    }

    @Test
    public void photosActivityTogglesAndImportsWithProgress() throws Exception {
        ArrayList<LockItem> items = new ArrayList<>();
        items.add(new LockItem(write(DIRECTORY_PICTURES, "p.jpg").getPath(), false));
        items.add(new LockItem(write(DIRECTORY_PICTURES, "q.jpg").getPath(), false));
        // PhotosActivity reads its items from this shared list, and each checkbox toggle writes
        // the item's enabled flag back into it.
        BaseApplication.setAppList(items);

        PhotosActivity activity = Robolectric.buildActivity(PhotosActivity.class).setup().get();
        idle();
        GridView grid = activity.findViewById(R.id.gv_folder);
        assertEquals(2, grid.getCount());
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        // A second tap on item 0 clears it, leaving only q.jpg selected.
        shadowOf(grid).performItemClick(0);
        idle();
        assertTrue(!checked(grid, 0) && checked(grid, 1));
        assertTrue(!items.get(0).isEnabled() && items.get(1).isEnabled());

        activity.findViewById(R.id.activity_list_items_import_button).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog's maximum is the number of selected items, here one. By the time MainActivity
        // is started, the progress has reached that count and the dialog is dismissed.
        assertEquals(1, dialog.getMax());
        Intent back = started(activity);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("openVault", false));
        assertEquals(1, dialog.getProgress());
        assertFalse(dialog.isShowing());
        activity.findViewById(R.id.activity_list_items_import_button).performClick();
        assertTrue(started(activity).getBooleanExtra("openVault", false));
    }
}
