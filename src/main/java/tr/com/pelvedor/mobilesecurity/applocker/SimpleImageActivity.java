/*
 * Hosts one fragment, chosen by the "frameIndex" intent extra. A value of 1 shows
 * ImageGridFragment and passes it the "clickedItem" extra as an argument; any other value,
 * including a missing extra, shows FragmentIds. The chosen fragment replaces the activity's
 * content view under its class name as tag.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import tr.com.pelvedor.mobilesecurity.applocker.ui.fragments.ImageGridFragment;

public class SimpleImageActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras default to 0, so without frameIndex the default branch runs.
        int frameIndex = getIntent().getIntExtra( "frameIndex", 0);
        int clickedItem = getIntent().getIntExtra("clickedItem", 0);

        String tag = "";
        Fragment fragment = null;

        switch (frameIndex) {
            case 1:
                tag = ImageGridFragment.class.getSimpleName();
                // A fragment already registered under this tag, for example after the activity is
                // recreated, is reused instead of creating a new one.
                fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = new ImageGridFragment();
                }
                Bundle args = new Bundle();
                args.putInt("clickedItem", clickedItem);
                fragment.setArguments(args);
                break;
            default:
                tag = FragmentIds.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = new FragmentIds();
                }
                break;
        }

        // The tag set here is what the findFragmentByTag lookups above search for.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, tag).commit();
    }

}
