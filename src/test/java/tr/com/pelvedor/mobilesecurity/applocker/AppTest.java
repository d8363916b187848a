/*
 * Base class for the Robolectric tests. Before each test it nulls, through reflection, the static
 * instance field of the settings, data and vault classes and empties the app-wide lists. After
 * each test it destroys the image loader. Together these keep state from one test's application
 * out of the next.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.settings.DataManager;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FingerprintAuth;
import tr.com.pelvedor.mobilesecurity.applocker.settings.GcmFileVault;
import tr.com.pelvedor.mobilesecurity.applocker.settings.StreamFileVault;
import tr.com.pelvedor.mobilesecurity.applocker.ui.fragments.ImageVaultFragment;

/**
 * Base of the Robolectric tests: each test gets a new application, so the app's process-wide
 * singletons are dropped before it and rebuilt from that application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{AppSettings.class, DataManager.class, GcmFileVault.class,
                StreamFileVault.class, FingerprintAuth.class}) {
            // Each listed class must declare a static field named instance, or getDeclaredField
            // throws and every test fails in setup.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // These static collections outlive the application object, so without clearing them,
        // entries from earlier tests would show up in later ones.
        BaseApplication.setAppList(new ArrayList<>());
        ImageVaultFragment.vaultFiles.clear();
        FragmentIds.items.clear();
    }

    /** The next test's application initialises the image loader again. */
    @After
    public void releaseImageLoader() {
        ImageLoader.getInstance().destroy();
    }
}
