/*
 * Keeps process-wide state in static fields: this instance, the most recently resumed activity, a
 * shared LockItem list and keys for created activities. As its own lifecycle callback it records
 * each resume and creation, and when the last recorded activity is destroyed it marks the app
 * inactive in AppSettings and saves. It also configures the shared ImageLoader at startup.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;

import tr.com.pelvedor.mobilesecurity.applocker.model.LockItem;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.settings.EncryptedImageLoader;

public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks
{
    private static BaseApplication instance;
    /**
     * Set on each resume and never cleared, so it keeps pointing at the last resumed activity even
     * after that activity is destroyed; null before the first resume.
     */
    private static Activity currentActivity;
    /**
     * Title followed by task id, e.g. "Settings" in task 12 gives "Settings12"; equal keys are
     * kept as separate entries.
     */
    private static ArrayList<String> activeActivityKeys;

    static
    {
        // Runs when the class loads, before any activity inflates layouts, so AppCompat can load
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate()
    {
        instance = this;
        activeActivityKeys = new ArrayList<>();
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        initImageLoader(this);
    }

    public static Context getAppContext()
    {
        return instance;
    }

    /**
     * getAppList returns this list itself and setAppList swaps in the caller's list, so all
     * callers share one list.
     */
    private static ArrayList<LockItem> appList = new ArrayList<>();

    public static ArrayList<LockItem> getAppList()
    {
        return appList;
    }

    public static void setAppList(ArrayList<LockItem> appList)
    {
        BaseApplication.appList = appList;
    }

    public static BaseApplication getInstance()
    {
        return instance;
    }

    public static Activity getCurrentActivity()
    {
        return currentActivity;
    }

    /**
     * Disk cache holds up to 52,428,800 bytes under MD5 file names; five threads serve the newest
     * requests first, and every image is fetched through EncryptedImageLoader.
     */
    public static void initImageLoader(Context context)
    {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.threadPoolSize(5);
        config.imageDownloader(new EncryptedImageLoader(context));

        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Both dialogs are built on currentActivity and open SettingsActivity from it, so they need an
     * activity to have been resumed first.
     */
    public static void showMaxFreeCountDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle(R.string.app_name);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // open settings
                Intent intent = new Intent(currentActivity, SettingsActivity.class);
                currentActivity.startActivity(intent);
            }
        });
        builder.setMessage(R.string.reached_max_free_count_info);
        builder.show();
    }

    public static void showMaxFreePhotoDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle(R.string.app_name);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // open settings
                Intent intent = new Intent(currentActivity, SettingsActivity.class);
                currentActivity.startActivity(intent);
            }
        });
        builder.setMessage(R.string.reached_max_free_photo_encryption);
        builder.show();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        String activityKey = String.format("%s%d", activity.getTitle(), activity.getTaskId());
        activeActivityKeys.add(activityKey);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {

    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity)
    {

    }

    @Override
    public void onActivityStopped(Activity activity)
    {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        String activityKey = String.format("%s%d", activity.getTitle(), activity.getTaskId());
        // remove takes out only the first equal key, so two activities sharing a key need two
        // destroys; a key with no match leaves the list unchanged.
        activeActivityKeys.remove(activityKey);
        if (activeActivityKeys.isEmpty())
        {
            AppSettings.getInstance().setAppActive(false);
            AppSettings.getInstance().save();
        }
    }
}
