/*
 * Wraps Google Play's in-app billing service for one caller. startSetup binds the service and
 * reports through a listener. After a successful setup, queryInventory lists the owned items and
 * launchPurchaseFlow starts a purchase whose answer is fed back through handleActivityResult;
 * dispose unbinds. These methods share the bound service, the connection, and the request code and
 * listener of the one pending purchase.
 */
package tr.com.pelvedor.mobilesecurity.applocker.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (version 3): binds it, asks which items are
 * owned and starts the purchase flow. Results come back as IabResults, whose codes are the
 * service's response codes or the negative codes of this class.
 */
public class IabHelper
{
    /**
     * Response codes that the service itself returns; only these three are needed by name.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Negative so they cannot clash with the service's own codes, which start at 0.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1002;

    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final int API_VERSION = 3;
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";

    /** Texts of the service's response codes 0 to 8, by code. */
    private static final String[] RESPONSE_DESCS = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error",
            "Item already owned", "Item not owned"};

    private final Context context;
    private IInAppBillingService service;
    /**
     * Kept so that dispose can unbind; null when setup failed or the helper was disposed.
     */
    private ServiceConnection serviceConnection;
    /**
     * Request code and listener of the purchase in progress; the listener is null when none is
     * pending.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result);
    }

    public IabHelper(Context context)
    {
        this.context = context;
    }

    /**
     * Binds Google Play's billing service. When no service answers the intent, or the bind is
     * refused, the listener gets a billing-unavailable result straight away; otherwise it gets the
     * service's answer on whether in-app items are supported, once it is connected.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        serviceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                // No interface comes back for a binder that is not the billing service's.
                service = IInAppBillingService.Stub.asInterface(binder);
                // Stays billing-unavailable when the binder gives no service interface.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try
                {
                    if (service != null)
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                }
                catch (RemoteException e)
                {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "" : "In-app billing is not supported"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                service = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pinned to the Play Store package so that only its billing service is bound.
        intent.setPackage("com.android.vending");
        // When no service answers, bindService is never called; either failure reports billing
        // unavailable at once instead of waiting for a connection.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE))
        {
            // Cleared so that dispose does not try to unbind a connection that was never made.
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on this device"));
        }
    }

    /**
     * Asks the service which in-app items are owned. Call it only after a successful setup.
     */
    public Inventory queryInventory() throws IabException
    {
        Bundle ownedItems;
        try
        {
            ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        }
        catch (RemoteException e)
        {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Could not read the owned items", e);
        }
        // Any code other than OK becomes an IabException carrying that code, so the caller sees
        // the service's reason.
        int response = ownedItems.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK)
            throw new IabException(response, "Could not read the owned items");

        Inventory inventory = new Inventory();
        ArrayList<String> skus = ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
        // Each owned SKU becomes a Purchase of the in-app type in the inventory.
        for (String sku : skus)
            inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, sku));
        return inventory;
    }

    /**
     * Opens the service's purchase screen for the sku. Its answer arrives in the activity's
     * onActivityResult, which hands it to handleActivityResult; a failure to start is reported to
     * the listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
    {
        try
        {
            // The empty string is the developer payload sent along with the purchase.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                listener.onIabPurchaseFinished(new IabResult(response, "Could not start the purchase"));
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored only once the buy intent is in hand, so a failed request leaves no pending
            // purchase behind.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        }
        catch (RemoteException e)
        {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Could not start the purchase"));
        }
        catch (IntentSender.SendIntentException e)
        {
            // The pending state was set just before the launch failed, so it is cleared here and a
            // later result is not taken for this purchase.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Could not start the purchase"));
        }
    }

    /**
     * Reads the purchase screen's answer. Returns false when the result is not the pending
     * purchase's, so the activity handles it itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != purchaseRequestCode || purchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so the same purchase is reported only once.
        purchaseListener = null;

        // A result that is not RESULT_OK, or that has no data, counts as a user cancel; RESULT_OK
        // data without a code counts as OK. For example, RESULT_CANCELED gives code 1 and the
        // message that the purchase was not completed.
        int response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        if (resultCode == Activity.RESULT_OK && data != null)
            response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        listener.onIabPurchaseFinished(new IabResult(response,
                response == BILLING_RESPONSE_RESULT_OK ? "" : "The purchase was not completed"));
        return true;
    }

    /** Unbinds the service, if it was bound. */
    public void dispose()
    {
        if (serviceConnection != null)
            context.unbindService(serviceConnection);
        // Both are cleared so that a second call does nothing.
        serviceConnection = null;
        service = null;
    }

    /**
     * Text of a response code: the service's codes 0 to 8, this class's negative codes, and a
     * generic text naming the code for any other.
     */
    public static String getResponseDesc(int code)
    {
        // Codes 0 to 8 index the table directly, so 7 gives Item already owned; -1001 gives Remote
        // exception and 9 gives Unknown response 9.
        if (code >= 0 && code < RESPONSE_DESCS.length)
            return RESPONSE_DESCS[code];
        switch (code)
        {
            case IABHELPER_REMOTE_EXCEPTION:
                return "Remote exception";
            case IABHELPER_SEND_INTENT_FAILED:
                return "Send intent failed";
        }
        return "Unknown response " + code;
    }
}
