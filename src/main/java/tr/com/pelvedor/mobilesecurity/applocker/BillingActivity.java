/*
 * Lets the user buy the licence and activates it once Google Play lists it as owned. onCreate
 * wires the buy button and starts the IabHelper setup. A successful setup, a finished purchase and
 * a purchases-updated broadcast all lead to queryInventory, which saves the licence flag and
 * updates the status text and the button. The purchase screen's answer returns through
 * onActivityResult to the helper, and the receiver is registered only between onResume and
 * onPause.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tr.com.pelvedor.mobilesecurity.applocker.billing.IabException;
import tr.com.pelvedor.mobilesecurity.applocker.billing.IabHelper;
import tr.com.pelvedor.mobilesecurity.applocker.billing.IabResult;
import tr.com.pelvedor.mobilesecurity.applocker.billing.Inventory;
import tr.com.pelvedor.mobilesecurity.applocker.billing.PurchaseReceiver;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;

/**
 * Buys the licence through Google Play. The licence is activated only when the billing service
 * reports the licence SKU as owned; a failed setup or purchase shows the result's message and
 * leaves the licence as it is.
 */
public class BillingActivity extends AppCompatActivity implements PurchaseReceiver.PurchaseListener {

    /**
     * The same SKU is bought in onClick and looked up in queryInventory.
     */
    public static final String LICENSE_SKU = "license";
    /**
     * Handed to launchPurchaseFlow, which keeps it so that handleActivityResult claims only the
     * activity result with this code.
     */
    private static final int PURCHASE_REQUEST_CODE = 1030;

    private IabHelper iabHelper;
    /**
     * Set only after a successful setup, so onPurchasesUpdated never queries a service that is not
     * yet bound or failed to bind.
     */
    private boolean billingReady;
    private PurchaseReceiver purchaseReceiver;
    private TextView statusText;
    private Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        statusText = findViewById(R.id.activity_billing_status);
        buyButton = findViewById(R.id.activity_billing_buy_button);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so assigning iabHelper below this listener is
                // fine.
                iabHelper.launchPurchaseFlow(BillingActivity.this, LICENSE_SKU, PURCHASE_REQUEST_CODE,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result) {
                                // A completed purchase counts only once the service lists it.
                                if (result.isFailure())
                                    statusText.setText(result.getMessage());
                                else
                                    queryInventory();
                            }
                        });
            }
        });

        iabHelper = new IabHelper(this);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    statusText.setText(result.getMessage());
                    return;
                }
                billingReady = true;
                queryInventory();
            }
        });
    }

    /**
     * Activates the licence when the licence SKU is owned; the buy button stays enabled while it
     * is not.
     */
    private void queryInventory() {
        try {
            Inventory inventory = iabHelper.queryInventory();
            // Activation is only ever switched on here; a missing SKU does not clear an earlier
            // activation.
            boolean owned = inventory.hasPurchase(LICENSE_SKU);
            if (owned) {
                AppSettings.getInstance().setLicenseKeyActivated(true);
                AppSettings.getInstance().save();
            }
            statusText.setText(owned ? R.string.license_owned : R.string.license_not_owned);
            // Disabled once owned; while the licence is not owned the button stays enabled, so a
            // failed purchase can be tried again.
            buyButton.setEnabled(!owned);
        } catch (IabException e) {
            // A failed query only shows the message; the licence flag and the button are left as
            // they were.
            statusText.setText(e.getMessage());
        }
    }

    @Override
    public void onPurchasesUpdated() {
        if (billingReady)
            queryInventory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver each time is paired with the unregister in onPause, so broadcasts are
        // handled only while the activity is in the foreground.
        purchaseReceiver = new PurchaseReceiver(this);
        registerReceiver(purchaseReceiver, new IntentFilter(PurchaseReceiver.PURCHASES_UPDATED_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(purchaseReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the helper does not claim, such as other request codes, go to the default
        // handling.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the billing service when the activity goes away; it does nothing if setup never
        // bound it.
        iabHelper.dispose();
    }
}
