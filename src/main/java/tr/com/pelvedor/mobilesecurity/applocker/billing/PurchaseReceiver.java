/*
 * Broadcast receiver that turns every broadcast it receives into one onPurchasesUpdated call on
 * the listener; it reads neither the intent's action nor its extras, so which broadcasts arrive
 * depends on how it is registered.
 */
package tr.com.pelvedor.mobilesecurity.applocker.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseReceiver extends BroadcastReceiver
{
    public static final String PURCHASES_UPDATED_ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final PurchaseListener listener;

    public PurchaseReceiver(PurchaseListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (listener != null) {
            listener.onPurchasesUpdated();
        }
    }

    public interface PurchaseListener
    {
        void onPurchasesUpdated();
    }
}
