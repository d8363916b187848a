/*
 * Adapts the drawer's list of AppLockEntry items to rows that show each entry's icon and title;
 * the list is kept as given, not copied.
 */
package tr.com.pelvedor.mobilesecurity.applocker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tr.com.pelvedor.mobilesecurity.applocker.R;
import tr.com.pelvedor.mobilesecurity.applocker.model.AppLockEntry;

/**
 * Each entry carries the row text, the icon's drawable id and the action id that MainActivity's
 * click listener switches on.
 */
public class DrawerAdapter extends BaseAdapter {
    private final List<AppLockEntry> items;
    private final Context context;

    public DrawerAdapter(List<AppLockEntry> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);
        AppLockEntry item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.drawer_item_icon)).setImageResource(item.getIconResId());
        ((TextView) convertView.findViewById(R.id.drawer_item_text)).setText(item.getTitle());
        return convertView;
    }
}
