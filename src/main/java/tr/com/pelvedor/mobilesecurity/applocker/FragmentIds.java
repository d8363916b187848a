package tr.com.pelvedor.mobilesecurity.applocker;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import tr.com.pelvedor.mobilesecurity.applocker.model.LockGroup;

// SKELETON: issue 5 fills this in.
public class FragmentIds extends Fragment {
    public static final int ADD_PHOTO_FRAGMENT = 0;
    public static ArrayList<LockGroup> items = new ArrayList<>();
}
