/*
 * Shows the pictures of BaseApplication.getAppList() in a grid, loading each through the image
 * loader and marking it with a check box. Since the list is read on every call, the grid follows
 * changes to the list once the adapter is told to redraw.
 */
package tr.com.pelvedor.mobilesecurity.applocker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import tr.com.pelvedor.mobilesecurity.applocker.BaseApplication;
import tr.com.pelvedor.mobilesecurity.applocker.R;
import tr.com.pelvedor.mobilesecurity.applocker.model.LockItem;

/**
 * Grid over BaseApplication.getAppList(), read on every call. Each item's name is a picture's
 * file path; its cell shows the picture and a check mark while the item is enabled.
 */
public class ImageGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    // Kept in memory so a redraw after a toggle does not load the picture again; the import
    // clears this cache.
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

    public ImageGridAdapter(Context context) {
        // Only the inflater is kept; the context itself is not stored.
        inflater = LayoutInflater.from(context);
    }

    public LockItem getLockItem(int position) {
        return BaseApplication.getAppList().get(position);
    }

    @Override
    public int getCount() {
        return BaseApplication.getAppList().size();
    }

    @Override
    public Object getItem(int position) {
        return getLockItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, matching the index into the shared list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.image_pick_item, parent, false);
        LockItem item = getLockItem(position);
        ImageLoader.getInstance().displayImage("file://" + item.getName(), (ImageView) convertView.findViewById(R.id.image), imageOptions);
        ((CheckBox) convertView.findViewById(R.id.check)).setChecked(item.isEnabled());
        return convertView;
    }
}
