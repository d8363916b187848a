/*
 * Turns the chosen dialog row into a lock type, stores it and hands over to MainActivity to set
 * the password.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import android.content.DialogInterface;

import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;

/**
 * Picks the lock type in the main screen's create-PIN dialog: index 0 is PIN (type 1), index 1 is
 * pattern (type 2). The type is saved before the password setup starts.
 */
public class LockTypeClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public LockTypeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closed first so the dialog is gone before the next screen opens.
        dialog.dismiss();
        AppSettings appSettings = AppSettings.getInstance();
        appSettings.setLockType(which + 1);
        appSettings.save();
        activity.startPasswordSetup();
    }
}
