/*
 * Opens the account chooser at once and decides from two intent extras what to do with the chosen
 * account. It stores the account, opens the set-password screen of the stored lock type, or, for a
 * reset, first checks the account against the stored one. A cancelled chooser closes the activity,
 * while a wrong account keeps it open with a button to choose again.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import tr.com.pelvedor.mobilesecurity.applocker.model.LockTypes;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FileNames;

/**
 * Picks the password reset account with the platform's account chooser. With "isLogin" the
 * account is only stored. With "isPasswordReset" false it is stored and the set-password screen
 * opens. With "isPasswordReset" true only the stored account opens the set-password screen.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Checked in onActivityResult so that only the chooser's answer is acted on.
     */
    private static final int CHOOSE_ACCOUNT_REQUEST_CODE = 1030;

    private boolean isLogin;
    private boolean isPasswordReset;

    private void chooseAccount() {
        Intent intent = AccountManager.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, null, null, null, null);
        startActivityForResult(intent, CHOOSE_ACCOUNT_REQUEST_CODE);
    }

    //Opens the set-password screen of the current lock type, as MainActivity.startPasswordSetup does
    private void openSetPassword() {
        Intent setPasswordActivity;
        switch (AppSettings.getInstance().getLockType()) {
            case LockTypes.FIRST:
                setPasswordActivity = new Intent(this, LockScreen.class);
                setPasswordActivity.setAction(LockScreen.ACTION_SET_PASSWORD);
                break;
            case LockTypes.SECOND:
                setPasswordActivity = new Intent(this, PatternLockScreen.class);
                setPasswordActivity.setAction(PatternLockScreen.SET_PASSWORD_ACTION);
                break;
            default:
                // A lock type other than the two known ones opens nothing; the caller still
                // finishes.
                return;
        }
        startActivity(setPasswordActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CHOOSE_ACCOUNT_REQUEST_CODE)
            return;
        // A cancelled chooser, or an answer without data, ends the activity without storing
        // anything.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        AppSettings settings = AppSettings.getInstance();
        // A reset never changes the stored account; it only checks the chosen one against it.
        if (isPasswordReset) {
            // Another account leaves everything as it is; the button offers the chooser again.
            if (!FileNames.equalsNullSafe(account, settings.getPasswordResetAccount())) {
                Toast.makeText(this, R.string.login_wrong_account, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            // Outside a reset, the chosen account replaces the stored one and is saved at once.
            settings.setPasswordResetAccount(account);
            settings.save();
        }
        // With isLogin set, the flow ends after the account is stored or checked; otherwise the
        // set-password screen is opened before this activity finishes.
        if (!isLogin)
            openSetPassword();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        isLogin = getIntent().getBooleanExtra("isLogin", false);
        isPasswordReset = getIntent().getBooleanExtra("isPasswordReset", false);

        findViewById(R.id.activity_login_choose_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseAccount();
            }
        });
        // The chooser is opened only once; a recreated activity is already waiting for its result.
        if (savedInstanceState == null)
            chooseAccount();
    }
}
