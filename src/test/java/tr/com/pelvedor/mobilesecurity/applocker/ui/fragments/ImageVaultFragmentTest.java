/*
 * Tests the image vault tab of MainActivity under Robolectric, with the vault folder in emulated
 * external storage. Helpers grant storage and phone permissions, build the activity, switch the
 * view pager to the vault page and wait for its background work. They also register a camera app,
 * write the captured picture at the uri the app supplies, and tap items in the vault button's
 * menu. The tests cover the login gate and the free photo limit, and that adding a photo opens the
 * album screen. They also check that a taken photo is encrypted into the vault with a stored
 * record, even across activity recreation. Finally, granting storage fills the grid and no vault
 * thread is left running.
 */
package tr.com.pelvedor.mobilesecurity.applocker.ui.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import tr.com.pelvedor.mobilesecurity.applocker.AppTest;
import tr.com.pelvedor.mobilesecurity.applocker.FragmentIds;
import tr.com.pelvedor.mobilesecurity.applocker.MainActivity;
import tr.com.pelvedor.mobilesecurity.applocker.R;
import tr.com.pelvedor.mobilesecurity.applocker.SimpleImageActivity;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.settings.DataManager;
import tr.com.pelvedor.mobilesecurity.applocker.settings.GcmFileVault;

public class ImageVaultFragmentTest extends AppTest {
    /**
     * The folder where encrypted photos are expected as .caplef files; tests fill or read it
     * directly.
     */
    private File vault() {
        return new File(Environment.getExternalStorageDirectory(), ".ACME");
    }

    /** The main screen on the vault tab. */
    private MainActivity openVault() throws Exception {
        // Both permissions are granted before the activity starts, so the vault page can read its
        // folder without the request that grantingStorageListsTheVaultsPhotos answers by hand.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectVaultTab(activity);
        return activity;
    }

    /** Selecting the tab rebuilds the vault page; logged in, it reads the vault folder and its thread marks the version. */
    private void selectVaultTab(MainActivity activity) throws Exception {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Moving to page 0 first makes the move to page 1 a real change, since setting the already
        // current item would not select the page again.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        AppSettings settings = AppSettings.getInstance();
        // Waits up to 250 × 20 ms, but only while an account is set and the version is still below
        // 1. When logged out there is no thread to wait for, so it goes straight to idling.
        for (int i = 0; i < 250 && settings.hasPasswordResetAccount() && settings.getVersion() < 1; i++)
            Thread.sleep(20);
        // Runs the tasks the background work posted to the main thread before the caller inspects
        // any view.
        shadowOf(getMainLooper()).idle();
    }

    /** Live threads that still run the vault page's code; each should end once its work is done. */
    static int vaultThreads() throws InterruptedException {
        String page = ImageVaultFragment.class.getName();
        int running = 0;
        // Up to 250 passes, 20 ms apart, scan every live thread's stack for a frame of
        // ImageVaultFragment or one of its nested or anonymous classes. A thread counts once
        // however many such frames it has. The first pass with none ends the loop, so 0 means
        // every such thread finished within about five seconds.
        for (int i = 0; i < 250; i++, Thread.sleep(20)) {
            running = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement frame : stack)
                    if (frame.getClassName().equals(page) || frame.getClassName().startsWith(page + "$")) {
                        running++;
                        break;
                    }
            if (running == 0) break;
        }
        return running;
    }

    /** As on a device, the pictures folder lies in external storage, and a camera app is there. */
    private static void installCamera() {
        // getExternalStoragePublicDirectory(null) is the root of the public directories, so making
        // it the storage directory puts DIRECTORY_PICTURES under the same root as the vault
        // folder.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // the provider keeps the roots it read in an earlier test, under that test's storage
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The camera answers ACTION_IMAGE_CAPTURE with CATEGORY_DEFAULT, which an implicit
        // activity intent needs in order to resolve, so the app's capture intent finds it.
        packageManager.addIntentFilterForActivity(camera, filter);
    }

    /** The camera writes the picture at the file that the provider's uri names. */
    private static File capture(Intent capture) throws Exception {
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The last path segment of EXTRA_OUTPUT becomes the file name inside the app's subfolder
        // of the public pictures directory, so the bytes 1, 2, 3 land where the app will look for
        // them.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "PELVEDOR/" + output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        return picture;
    }

    /** Taps the vault button, then the menu item with the given title. */
    private void choose(MainActivity activity, int title) {
        ViewGroup fab = activity.findViewById(R.id.vault_fab);
        // The last child of the vault button group is the button itself. Tapping it opens the
        // menu, giving three children: two item labels and the button.
        fab.getChildAt(fab.getChildCount() - 1).performClick();
        assertEquals(3, fab.getChildCount());
        // The two items can be in either order, so the one whose text matches the wanted title is
        // tapped. That closes the menu back to the single button, and idling then runs what the
        // item started.
        View item = ((TextView) fab.getChildAt(0)).getText().equals(activity.getString(title))
                ? fab.getChildAt(0) : fab.getChildAt(1);
        item.performClick();
        assertEquals(1, fab.getChildCount());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void loginGateThenTenFreePhotos() throws Exception {
        vault().mkdirs();
        // Ten empty .caplef files are in the vault before the page opens, so adding one more hits
        // the free photo limit that the final assertion expects.
        for (int i = 0; i < 10; i++) new FileOutputStream(new File(vault(), i + ".caplef")).close();
        MainActivity activity = openVault();
        // No account is set yet, so the page shows its login layout and hides the button.
        assertEquals(View.GONE, activity.findViewById(R.id.vault_fab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_image_vault_login_needed_layout).getVisibility());

        // after login the tab shows the grid of the vault's photos and the button
        AppSettings.getInstance().setPasswordResetAccount("user@example.com");
        selectVaultTab(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vault_fab).getVisibility());
        assertEquals(10, ((GridView) activity.findViewById(R.id.activity_image_vault_image_grid_view)).getAdapter().getCount());
        // The folder-reading thread must have ended by the time the grid shows all ten files.
        assertEquals(0, vaultThreads());

        choose(activity, R.string.action_add_photo);
        // Nothing is started for the add action; only the limit dialog appears.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.reached_max_free_photo_encryption), message.getText().toString());
    }

    @Test
    public void addPhotoOpensTheAlbums() throws Exception {
        AppSettings.getInstance().setPasswordResetAccount("user@example.com");
        MainActivity activity = openVault();
        choose(activity, R.string.action_add_photo);
        // Below the limit, the add action starts SimpleImageActivity with the frameIndex extra set
        // to ADD_PHOTO_FRAGMENT.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(FragmentIds.ADD_PHOTO_FRAGMENT, started.getIntExtra("frameIndex", -1));
    }

    @Test
    public void takePhotoAsksForTheCameraAndEncryptsThePicture() throws Exception {
        installCamera();
        AppSettings.getInstance().setPasswordResetAccount("user@example.com");
        MainActivity activity = openVault();

        choose(activity, R.string.action_take_photo);
        // The camera permission is not granted yet, so choosing take photo first requests it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The permission dialog is recorded as a started activity; taking it off the queue leaves
        // the camera intent as the next one.
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is recorded in the shadow application and the result is passed to the activity
        // directly, after which the capture intent is the next started activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(activity).getNextStartedActivity();
        File picture = capture(capture);
        // RESULT_OK arrives with no data intent, so the app must rely on the output file it named
        // to find and encrypt the picture.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        String[] stored = vault().list();
        assertEquals(1, stored.length);
        assertTrue(stored[0].endsWith(".caplef"));
        // Success means one vault file and one entry in the static vaultFiles list, decrypting
        // back to 1, 2, 3. The file name's UUID must also have a repository record, and the plain
        // picture must be gone.
        assertEquals(1, ImageVaultFragment.vaultFiles.size());
        assertArrayEquals(new byte[]{1, 2, 3}, GcmFileVault.getInstance().readDecrypted(vault().listFiles()[0].getPath()));
        String id = stored[0].replace(".caplef", "");
        // findById is given the id as a string, and the record's UUID must print back to the same
        // name.
        assertEquals(id, DataManager.getInstance().getRepository().findById(id).getId().toString());
        assertFalse(picture.exists());
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedReachesTheVault() throws Exception {
        installCamera();
        AppSettings.getInstance().setPasswordResetAccount("user@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        selectVaultTab(controller.get());
        choose(controller.get(), R.string.action_take_photo);
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        File picture = capture(camera.intent);

        // the screen turns while the camera is open; its result comes to the new one
        controller.recreate();
        // onActivityResult is called through reflection with the original request code and null
        // data. The new screen must still know where the picture was written.
        ReflectionHelpers.callInstanceMethod(controller.get(), "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, camera.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));

        assertFalse(picture.exists());
        assertArrayEquals(new byte[]{1, 2, 3}, GcmFileVault.getInstance().readDecrypted(vault().listFiles()[0].getPath()));
    }

    @Test
    public void grantingStorageListsTheVaultsPhotos() throws Exception {
        vault().mkdirs();
        new FileOutputStream(new File(vault(), "a.caplef")).close();
        AppSettings.getInstance().setPasswordResetAccount("user@example.com");
        // the vault page beside the first tab asks once for storage
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.activity_image_vault_image_grid_view);
        assertEquals(0, grid.getAdapter().getCount());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every requested permission
        // reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // The grant result makes the page read the vault folder and show its one file.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void belowAndroid6TheVaultPageLeavesNoThreadBehind() throws Exception {
        AppSettings.getInstance().setPasswordResetAccount("user@example.com");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 22 so the page takes its path for devices without runtime permissions.
        // The finally block restores the real level so later tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            selectVaultTab(Robolectric.buildActivity(MainActivity.class).setup().get());
            // Version 1 shows the background work ran to its end, and no vault thread may remain
            // after it.
            assertEquals(1, AppSettings.getInstance().getVersion());
            assertEquals(0, vaultThreads());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
