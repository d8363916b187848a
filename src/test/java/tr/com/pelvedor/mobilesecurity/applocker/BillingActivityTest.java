/*
 * Robolectric tests of the licence purchase screen. bindStandIn makes the package manager resolve
 * the billing bind intent and makes bindService return an UnpaidBillingService, whose owned list
 * the second test changes with markOwned. status runs pending main-looper work and then reads the
 * status text. The tests drive BillingActivity through the buy button and a simulated
 * purchase-screen result, and check both the text and the stored licence flag.
 */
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tr.com.pelvedor.mobilesecurity.applocker.billing.IabHelper;
import tr.com.pelvedor.mobilesecurity.applocker.billing.PurchaseReceiver;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;

public class BillingActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Google Play's billing service, played by the stand-in, answers the bind intent. */
    private UnpaidBillingService bindStandIn() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        // Without a matching ResolveInfo the bind intent resolves to nothing; the first test
        // relies on that to see the unavailable status before this method is called.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        UnpaidBillingService service = new UnpaidBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), service);
        return service;
    }

    private static String status(Activity billing) {
        // Running queued main-looper work first lets the text reflect any answer posted since the
        // last action; callers also call this only to settle the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) billing.findViewById(R.id.activity_billing_status)).getText().toString();
    }

    @Test
    public void unpaidLicenceIsNotBought() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.activity_settings_license_key_layout).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();

        // The intent the settings screen started is reused for both launches, so the second launch
        // differs only in the bound service.
        Activity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        assertTrue(status(billing).contains(IabHelper.getResponseDesc(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)));

        bindStandIn();
        // A fresh activity is built so the check starts again with the service now bound.
        billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.license_not_owned), status(billing));
        billing.findViewById(R.id.activity_billing_buy_button).performClick();
        // Google Play's purchase screen is the host's: the user backs out of it.
        shadowOf(billing).callOnActivityResult(shadowOf(billing).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_CANCELED, null);
        assertTrue(status(billing).contains(IabHelper.getResponseDesc(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED)));
        // Cancelling must leave the licence inactive in the settings singleton.
        assertFalse(AppSettings.getInstance().isLicenseKeyActivated());
    }

    @Test
    public void licenceActivatesOnlyOnceTheServiceListsItOwned() {
        UnpaidBillingService service = bindStandIn();
        Activity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // Called only for its looper side effect, so setup work has finished before the buy button
        // is clicked.
        status(billing);
        billing.findViewById(R.id.activity_billing_buy_button).performClick();
        // A purchase screen that answers OK is not enough while the service lists nothing owned.
        shadowOf(billing).callOnActivityResult(shadowOf(billing).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        assertEquals(app.getString(R.string.license_not_owned), status(billing));
        assertFalse(AppSettings.getInstance().isLicenseKeyActivated());

        service.markOwned(BillingActivity.LICENSE_SKU);
        // The test expects this broadcast alone to bring the screen up to date: the assertions
        // below need the owned status, the in-memory flag, the stored preference and a disabled
        // buy button.
        app.sendBroadcast(new Intent(PurchaseReceiver.PURCHASES_UPDATED_ACTION));
        assertEquals(app.getString(R.string.license_owned), status(billing));
        assertTrue(AppSettings.getInstance().isLicenseKeyActivated());
        // Reads the preference file directly to show that the activation was written to storage
        // and not only held in AppSettings.
        assertTrue(app.getSharedPreferences("PelvedorAppLocker", 0).getBoolean("LicenseKeyActivated", false));
        assertFalse(billing.findViewById(R.id.activity_billing_buy_button).isEnabled());
    }
}
