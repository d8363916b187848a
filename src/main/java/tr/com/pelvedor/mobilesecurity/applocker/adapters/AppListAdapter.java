/*
 * Feeds an expandable list with apps grouped by category, each row showing the app's icon, its
 * name and a lock switch. Group and child positions index the title list and that title's app
 * list. The switch writes the lock state through AppSettings and into the AppInfo, and the limit
 * for unlicensed users is checked before anything is saved.
 */
package tr.com.pelvedor.mobilesecurity.applocker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.applocker.BaseApplication;
import tr.com.pelvedor.mobilesecurity.applocker.R;
import tr.com.pelvedor.mobilesecurity.applocker.model.AppInfo;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;

/**
 * Groups are the category titles in their list order; each group's apps are looked up in the map
 * by its title. A child row's switch locks or unlocks its app.
 */
public class AppListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> categoryTitles;
    private final HashMap<String, List<AppInfo>> appsByCategory;

    public AppListAdapter(Context context, List<String> categoryTitles, HashMap<String, List<AppInfo>> appsByCategory) {
        this.context = context;
        this.categoryTitles = categoryTitles;
        this.appsByCategory = appsByCategory;
    }

    @Override
    public int getGroupCount() {
        return categoryTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return appsByCategory.get(categoryTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return appsByCategory.get(categoryTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds is false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; the lock switch inside takes the taps.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.app_list_group, parent, false);
        ((TextView) convertView).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
        final AppInfo app = (AppInfo) getChild(groupPosition, childPosition);
        ((ImageView) convertView.findViewById(R.id.app_list_item_icon)).setImageDrawable(app.getIcon());
        ((TextView) convertView.findViewById(R.id.app_list_item_name)).setText(app.getName());
        CompoundButton lockSwitch = convertView.findViewById(R.id.app_list_item_lock);
        // Set from the model each time, because a recycled row still shows the switch state of the
        // app it showed before.
        lockSwitch.setChecked(app.isLocked());
        // A click listener, not a checked-change one, so setChecked on a reused row saves nothing.
        lockSwitch.setOnClickListener(view -> setLocked(app, (CompoundButton) view));
        return convertView;
    }

    /**
     * The button is already toggled when this runs. Without a licence, locking one more app once
     * the free count is reached shows the dialog and turns the button back off.
     */
    private void setLocked(AppInfo app, CompoundButton button) {
        AppSettings settings = AppSettings.getInstance();
        // Read after the tap, so true means the user is trying to lock the app.
        boolean locked = button.isChecked();
        // Unlocking is never limited; only a new lock is checked. With the locked count at 4 and
        // the limit at 4, another lock is refused, while at 3 it is allowed.
        if (locked && !settings.isLicenseKeyActivated()
                && settings.getLockedAppCount() >= settings.getPasswordMaxLength()) {
            button.setChecked(false);
            BaseApplication.showMaxFreeCountDialog();
            return;
        }
        // Saved to the settings first, then mirrored into the AppInfo so that a later redraw of
        // this row shows the new state.
        settings.setAppLocked(app.getPackageName(), locked);
        settings.save();
        app.setLocked(locked);
    }
}
