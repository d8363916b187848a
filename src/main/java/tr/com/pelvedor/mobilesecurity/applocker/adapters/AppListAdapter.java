package tr.com.pelvedor.mobilesecurity.applocker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.HashMap;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.applocker.model.AppInfo;

// SKELETON: issue 4 fills this in.
public class AppListAdapter extends BaseExpandableListAdapter {
    public AppListAdapter(Context context, List<String> categoryTitles, HashMap<String, List<AppInfo>> appsByCategory) {
    }

    @Override public int getGroupCount() { return 0; }
    @Override public int getChildrenCount(int groupPosition) { return 0; }
    @Override public Object getGroup(int groupPosition) { return null; }
    @Override public Object getChild(int groupPosition, int childPosition) { return null; }
    @Override public long getGroupId(int groupPosition) { return groupPosition; }
    @Override public long getChildId(int groupPosition, int childPosition) { return childPosition; }
    @Override public boolean hasStableIds() { return false; }
    @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) { return null; }
    @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) { return null; }
    @Override public boolean isChildSelectable(int groupPosition, int childPosition) { return false; }
}
