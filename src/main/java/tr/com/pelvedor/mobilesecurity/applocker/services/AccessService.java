/*
 * Accessibility service used only for its connection: when connected it starts AppLockerService.
 * Below Lollipop, or with usage access already granted, it does nothing more.
 */
package tr.com.pelvedor.mobilesecurity.applocker.services;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import tr.com.pelvedor.mobilesecurity.applocker.AppUsagesOverlayActivity;

/**
 * The accessibility service that MainActivity asks the user to enable. Once the system connects it,
 * it starts AppLockerService and, while usage access is missing, opens the usage-access settings
 * with the guide above them.
 */
public class AccessService extends AccessibilityService {
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        startService(new Intent(this, AppLockerService.class));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AppLockerService.hasUsageStatsPermission(this)) {
            // FLAG_ACTIVITY_NEW_TASK is needed because a service has no task to start an activity
            // in; the guide is started second so that it opens above the settings screen.
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            startActivity(new Intent(this, AppUsagesOverlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
