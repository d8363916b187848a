package tr.com.pelvedor.mobilesecurity.applocker.ui.fragments;

import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Base for image lists that, on each resume, tells the image loader to pause loading while the
 * list scrolls or flings, as set by two flags; by default it pauses on fling only. Subclasses must
 * assign listView before onResume runs.
 */
abstract public class PauseOnScrollFragment extends Fragment
{
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	protected AbsListView listView;

	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	@Override
	public void onResume()
	{
		super.onResume();

		setupScrollListener();
	}

	private void setupScrollListener()
	{
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
	}
}
