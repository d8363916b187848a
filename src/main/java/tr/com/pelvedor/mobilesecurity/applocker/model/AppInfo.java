/*
 * Holds one installed app's display name, package name, icon and lock flag. Instances sort by
 * display name using the collation rules of the device's default locale, so a sorted list follows
 * local alphabetical order rather than raw character codes.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.text.Collator;
import java.util.Locale;

public class AppInfo implements Comparable<AppInfo> {
    private boolean locked;
    private Drawable icon;
    private String packageName;
    private String name;

    public AppInfo(String name, String packageName, Drawable icon, boolean locked) {

        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.locked = locked;
    }


    @Override
    public int compareTo(@NonNull AppInfo o) {
        // A collator is requested on every comparison, and the default locale is read at call
        // time, so a locale change affects the next sort.
        Collator collator = Collator.getInstance(Locale.getDefault());
        return collator.compare(name, o.name);
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }


    public boolean isLocked() {
        return locked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
