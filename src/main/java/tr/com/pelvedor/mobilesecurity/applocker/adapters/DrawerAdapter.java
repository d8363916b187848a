package tr.com.pelvedor.mobilesecurity.applocker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import tr.com.pelvedor.mobilesecurity.applocker.model.AppLockEntry;

// SKELETON: issue 4 fills this in.
public class DrawerAdapter extends BaseAdapter {
    public DrawerAdapter(List<AppLockEntry> items, Context context) {
    }

    @Override public int getCount() { return 0; }
    @Override public Object getItem(int position) { return null; }
    @Override public long getItemId(int position) { return position; }
    @Override public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
