/*
 * Shows the pictures of one album in a grid, where a tap selects or deselects a picture. The album
 * index comes from the clickedItem argument and its items become BaseApplication's shared list,
 * which collectSelectedPictures reads when Import is pressed. If any are selected, a horizontal
 * progress dialog opens and encryptTask encrypts each one on a new thread, advancing the dialog
 * per file. Afterwards it empties the image loader's caches and opens MainActivity with the
 * openVault extra.
 */
package tr.com.pelvedor.mobilesecurity.applocker.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.UUID;

import tr.com.pelvedor.mobilesecurity.applocker.BaseApplication;
import tr.com.pelvedor.mobilesecurity.applocker.FragmentIds;
import tr.com.pelvedor.mobilesecurity.applocker.MainActivity;
import tr.com.pelvedor.mobilesecurity.applocker.R;
import tr.com.pelvedor.mobilesecurity.applocker.adapters.ImageGridAdapter;
import tr.com.pelvedor.mobilesecurity.applocker.model.LockItem;
import tr.com.pelvedor.mobilesecurity.applocker.settings.GcmFileVault;

public class ImageGridFragment extends PauseOnScrollFragment
{
    public static int gridColumnCount = 1;
    /**
     * Refilled on each Import click before encryptTask starts, so the task works on the selection
     * at the time of the click.
     */
    private ArrayList<LockItem> selectedPictures;
    private ProgressDialog progressDialog;

    // Run on a new thread for each click.
    private final Runnable encryptTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Counts finished files, and each file gets a fresh random UUID; with three pictures
            // selected the bar goes 1, 2, 3 against a maximum of 3.
            int progress = 0;
            for (LockItem item : selectedPictures)
            {
                GcmFileVault.getInstance().encryptFile(item.getName(), UUID.randomUUID());
                progressDialog.setProgress(++progress);
            }

            // Both caches are emptied after encryption so later grids load images again instead of
            // showing cached ones.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();

            progressDialog.dismiss();

            // Go back to main screen
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("openVault", true);
            startActivity(intent);
        }
    };

    public ImageGridFragment()
    {
    }

    /**
     * Keeps only items whose isEnabled is true; an empty result means no dialog and no thread are
     * started.
     */
    private void collectSelectedPictures()
    {
        selectedPictures = new ArrayList<>();
        for (LockItem item : BaseApplication.getAppList())
            if (item.isEnabled()) selectedPictures.add(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_image_grid_view, container, false);
        // The inherited listView must be set here, since onResume in the base class attaches its
        // scroll listener to it.
        listView = rootView.findViewById(R.id.grid);

        Bundle bundle = getArguments();
        // With no arguments, or no clickedItem key, the first album, index 0, is shown.
        int selectedAlbum = bundle != null ? bundle.getInt("clickedItem", 0) : 0;
        BaseApplication.setAppList(FragmentIds.items.get(selectedAlbum).getItems());

        ImageGridAdapter adapter = new ImageGridAdapter(BaseApplication.getAppContext());
        listView.setAdapter(adapter);
        // A tap selects or deselects the picture, as in PhotosActivity.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The item's state is flipped and the adapter is told its data changed, so the grid
            // redraws the selection.
            adapter.getLockItem(position).toggle();
            adapter.notifyDataSetChanged();
        });
        Button importButton = rootView.findViewById(R.id.activity_list_items_import_button);
        // The button is only shown and wired when the layout contains it.
        if (importButton != null)
        {
            importButton.setVisibility(View.VISIBLE);
            importButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    collectSelectedPictures();
                    if (selectedPictures.size() > 0)
                    {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.encrypting_file));
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setIndeterminate(false);
                        progressDialog.setProgress(0);
                        // The maximum is the number of selected pictures, so the bar is full when
                        // the last file is done.
                        progressDialog.setMax(selectedPictures.size());
                        progressDialog.show();

                        new Thread(encryptTask).start();
                    }
                }
            });
        }


        return rootView;
    }
}
