/*
 * Lists the launchable, non-system apps other than this one, split into a locked group and an
 * unlocked group in an expandable list. onCreateView makes fresh lists and starts a background
 * thread that queries the package manager and sorts each app into one group by its saved locked
 * state. It then builds the two group titles and posts an adapter to the UI thread, which sets it
 * and expands every group. On first use, two named packages are locked and saved, and the
 * first-use flag is then cleared.
 */
package tr.com.pelvedor.mobilesecurity.applocker.ui.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.applocker.BaseApplication;
import tr.com.pelvedor.mobilesecurity.applocker.R;
import tr.com.pelvedor.mobilesecurity.applocker.adapters.AppListAdapter;
import tr.com.pelvedor.mobilesecurity.applocker.model.AppInfo;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FileNames;

public class AppListFragment extends Fragment
{
	/*
		View for list of apps
	 */


	private ArrayList<AppInfo> lockedApps, unlockedApps;
	/**
	 * Each title maps to the field list object itself, so the adapter sees the same lists that
	 * loadApps filled.
	 */
	private HashMap<String, List<AppInfo>> appsByCategory;
	private List<String> categoryTitles;

	/*
		Runnable and thread are same. Any of them can use to load thread
	 */
	Thread loadThread = new Thread() {
		@Override
		public void run() {
			loadApps();
			// getView() is null before onCreateView returns or after the view is destroyed, and in
			// that case no adapter is set.
			if (AppListFragment.this.getView() != null)
			{
				final ExpandableListView listView = AppListFragment.this.getView().findViewById(R.id.activity_main_apps_list);
				buildCategories();
				final AppListAdapter adapter = new AppListAdapter(AppListFragment.this.getActivity(), categoryTitles, appsByCategory);
				BaseApplication.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listView.setAdapter(adapter);
						expandAllGroups(adapter, listView);
					}
				});
			}
		}
	};

	/**
	 * Groups start collapsed, so each index from 0 to count-1 is expanded; views must be touched
	 * on the UI thread, which is where both callers run this.
	 */
	private void expandAllGroups(AppListAdapter adapter, ExpandableListView listView)
	{
		int num = adapter.getGroupCount();
		for (int i = 0;i<num;i++) listView.expandGroup(i);
	}

	/**
	 * An ACTION_MAIN intent with CATEGORY_LAUNCHER matches the activities that the launcher shows,
	 * so only apps that can be opened from there are listed.
	 */
	private void loadApps() {
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		 final PackageManager packageManager = BaseApplication.getAppContext().getPackageManager();
		final List<ResolveInfo> mApps = packageManager.queryIntentActivities(mainIntent, 0);
		final AppSettings settings = AppSettings.getInstance();
		// This local list of package names shadows the field, which is why the AppInfo lists below
		// are reached through this.
		ArrayList<String> lockedApps = settings.getLockedApps();

		for(ResolveInfo info : mApps)
		{
			// Don't take current package
			if (FileNames.equalsNullSafe(info.activityInfo.packageName, BaseApplication.getAppContext().getPackageName())) continue;
			// Apps whose activity flags include FLAG_SYSTEM are left out of both groups.
			if ((info.activityInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;

			boolean lockedApp = lockedApps.contains(info.activityInfo.packageName);
			AppInfo newAppInfo = new AppInfo(info.loadLabel(packageManager).toString(), info.activityInfo.applicationInfo.packageName, info.loadIcon(packageManager), lockedApp);

			// The two packages below are locked and saved at once on first use, so they start in
			// the locked group.
			if (settings.isFirstTimeUse())
			{
				// Locked app for first time
				if (FileNames.equalsNullSafe(newAppInfo.getPackageName(), "com.android.vending") ||
						FileNames.equalsNullSafe(newAppInfo.getPackageName(), "com.android.settings"))
				{
					newAppInfo.setLocked(true);
					settings.setAppLocked(newAppInfo.getPackageName(), true);
					settings.save();
					lockedApp = true;
				}
			}

			if (lockedApp)
				this.lockedApps.add( newAppInfo);
			else
				this.unlockedApps.add( newAppInfo);

			// Sorting uses AppInfo's natural order, so both lists stay ordered as entries are
			// added.
			Collections.sort(this.lockedApps);
			Collections.sort(this.unlockedApps);
		}

		// The flag is cleared only after the loop, so every app in this pass gets the first-use
		// check.
		if (settings.isFirstTimeUse())
		{
			settings.setFirstTimeUse( false);
			settings.save();
		}
	}

	/**
	 * Index 0 is the locked title and index 1 the unlocked one, and the adapter's groups follow
	 * this order; getString needs the fragment attached, which the caller checks with isAdded.
	 */
	private void buildCategories()
	{
		categoryTitles = new ArrayList<String>();
		appsByCategory = new HashMap<String, List<AppInfo>>();
		categoryTitles.add(getString(R.string.locked_apps));
		categoryTitles.add(getString(R.string.unlocked_apps));
		appsByCategory.put(categoryTitles.get(0), lockedApps);
		appsByCategory.put(categoryTitles.get(1), unlockedApps);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// New lists each time the view is created keep a reload from adding apps on top of an
		// earlier load.
		lockedApps = new ArrayList<AppInfo>();
		unlockedApps = new ArrayList<AppInfo>();

		final View view = inflater.inflate(R.layout.fragment_app_list, container, false);
		Runnable loadLaunchRunnable = new Runnable() {
			@Override
			public void run() {
				loadApps();
				// The list is taken from the view inflated above, since getView() stays null until
				// onCreateView returns and loading may finish before that.
				if (isAdded())
				{
					final ExpandableListView listView = view.findViewById(R.id.activity_main_apps_list);
					buildCategories();
					final AppListAdapter adapter = new AppListAdapter(getActivity(), categoryTitles, appsByCategory);
					// Setting the adapter changes views, so it is posted to the current activity's
					// UI thread.
					BaseApplication.getCurrentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listView.setAdapter(adapter);
							expandAllGroups(adapter, listView);
						}
					});
				}
			}
		};
		// Loading runs on its own thread because querying every launcher app and loading its label
		// and icon would otherwise block the UI.
		new Thread(loadLaunchRunnable).start();
		return view;
	}

}
