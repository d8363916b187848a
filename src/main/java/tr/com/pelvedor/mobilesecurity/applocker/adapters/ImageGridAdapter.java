package tr.com.pelvedor.mobilesecurity.applocker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import tr.com.pelvedor.mobilesecurity.applocker.model.LockItem;

// SKELETON: issue 5 fills this in.
public class ImageGridAdapter extends BaseAdapter {
    public ImageGridAdapter(Context context) {
    }

    public LockItem getLockItem(int position) { return null; }

    @Override public int getCount() { return 0; }
    @Override public Object getItem(int position) { return null; }
    @Override public long getItemId(int position) { return position; }
    @Override public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
