/*
 * Walks the shared Pictures and DCIM folders into the static items list and shows one row per
 * album with its picture count. Rows are built from items in the list's own order, so a row's
 * position is the album's index there. Only that position is sent to SimpleImageActivity.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

import tr.com.pelvedor.mobilesecurity.applocker.model.LockGroup;
import tr.com.pelvedor.mobilesecurity.applocker.model.LockItem;

/**
 * List of the albums: the folders under the shared Pictures and DCIM directories that directly
 * hold pictures. A tap opens the album's pictures, found by its position in items.
 */
public class FragmentIds extends Fragment {
    // Any frameIndex other than 1 makes SimpleImageActivity show this fragment.
    public static final int ADD_PHOTO_FRAGMENT = 0;
    /**
     * Static and rebuilt on every onCreateView, so it holds only the albums of the latest scan.
     */
    public static ArrayList<LockGroup> items = new ArrayList<>();

    /**
     * Adds folder as an album when it directly holds jpg, jpeg or png files, then searches its
     * subfolders. A missing folder adds nothing.
     */
    private static void addAlbums(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        LockGroup album = new LockGroup();
        album.setName(folder.getName());
        for (File file : files) {
            // Lower-cased so that, for example, IMG.JPG also counts as a picture.
            String name = file.getName().toLowerCase();
            if (file.isDirectory())
                addAlbums(file);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                album.getItems().add(new LockItem(file.getAbsolutePath(), false));
        }
        // A folder with only subfolders or other files gives no album of its own.
        if (album.getItems().size() > 0) items.add(album);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared first so that opening the view again does not add every album a second time.
        items.clear();
        addAlbums(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        addAlbums(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        ArrayList<String> names = new ArrayList<>();
        for (LockGroup album : items)
            names.add(album.getName() + " (" + album.getItems().size() + ")");

        ListView listView = (ListView) inflater.inflate(R.layout.fragment_album_list, container, false);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(), SimpleImageActivity.class);
            intent.putExtra("frameIndex", 1);
            intent.putExtra("clickedItem", position);
            startActivity(intent);
        });
        return listView;
    }
}
