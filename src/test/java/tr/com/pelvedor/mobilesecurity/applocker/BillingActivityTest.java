package tr.com.pelvedor.mobilesecurity.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import tr.com.pelvedor.mobilesecurity.applocker.billing.IabHelper;
import tr.com.pelvedor.mobilesecurity.applocker.billing.PurchaseReceiver;
import tr.com.pelvedor.mobilesecurity.applocker.model.VaultFile;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.ui.fragments.ImageVaultFragment;

@Config(shadows = BillingActivityTest.ShadowFab.class, instrumentedPackages = "io.github.yavski.fabspeeddial")
public class BillingActivityTest extends AppTest {

    /** Keeps the menu listener the vault sets on its FAB, so a test can pick a menu item. */
    @Implements(FabSpeedDial.class)
    public static class ShadowFab extends ShadowViewGroup {
        static FabSpeedDial.MenuListener listener;

        @Implementation
        protected void setMenuListener(FabSpeedDial.MenuListener menuListener) {
            listener = menuListener;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Google Play's billing service, played by the stand-in, answers the bind intent. */
    private UnpaidBillingService bindStandIn() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        UnpaidBillingService service = new UnpaidBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), service);
        return service;
    }

    private static String status(Activity billing) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) billing.findViewById(R.id.activity_billing_status)).getText().toString();
    }

    @Test
    public void unpaidLicenceIsNotBoughtAndVaultStopsAtTenPhotos() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.activity_settings_license_key_layout).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();

        Activity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        assertTrue(status(billing).contains(IabHelper.getResponseDesc(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)));

        bindStandIn();
        billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.license_not_owned), status(billing));
        billing.findViewById(R.id.activity_billing_buy_button).performClick();
        // Google Play's purchase screen is the host's: the user backs out of it.
        shadowOf(billing).callOnActivityResult(shadowOf(billing).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_CANCELED, null);
        assertTrue(status(billing).contains(IabHelper.getResponseDesc(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED)));
        assertFalse(AppSettings.getInstance().isLicenseKeyActivated());

        for (int i = 0; i < 10; i++)
            ImageVaultFragment.vaultFiles.add(new VaultFile("f" + i, "/f" + i));
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowFab.listener.onMenuItemSelected(new RoboMenuItem(R.id.action_add_photo));
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.reached_max_free_photo_encryption), message.getText().toString());
    }

    @Test
    public void licenceActivatesOnlyOnceTheServiceListsItOwned() {
        UnpaidBillingService service = bindStandIn();
        Activity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        status(billing);
        billing.findViewById(R.id.activity_billing_buy_button).performClick();
        // A purchase screen that answers OK is not enough while the service lists nothing owned.
        shadowOf(billing).callOnActivityResult(shadowOf(billing).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        assertEquals(app.getString(R.string.license_not_owned), status(billing));
        assertFalse(AppSettings.getInstance().isLicenseKeyActivated());

        service.markOwned(BillingActivity.LICENSE_SKU);
        app.sendBroadcast(new Intent(PurchaseReceiver.PURCHASES_UPDATED_ACTION));
        assertEquals(app.getString(R.string.license_owned), status(billing));
        assertTrue(AppSettings.getInstance().isLicenseKeyActivated());
        assertTrue(app.getSharedPreferences("PelvedorAppLocker", 0).getBoolean("LicenseKeyActivated", false));
        assertFalse(billing.findViewById(R.id.activity_billing_buy_button).isEnabled());
    }
}
