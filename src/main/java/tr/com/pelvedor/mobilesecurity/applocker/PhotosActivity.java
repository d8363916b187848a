/*
 * Shows a grid of items from ImageGridAdapter that the user toggles by tapping. On import it
 * collects every enabled item from BaseApplication's app list and runs importTask on a new thread
 * behind a horizontal progress dialog. The task advances the dialog once per selected item,
 * dismisses it and opens MainActivity with the openVault extra.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import tr.com.pelvedor.mobilesecurity.applocker.adapters.ImageGridAdapter;
import tr.com.pelvedor.mobilesecurity.applocker.model.LockItem;

public class PhotosActivity extends AppCompatActivity {
	/**
	 * Rebuilt on each import click and read by importTask.
	 */
	private ArrayList<LockItem> selectedItems;
	private ProgressDialog progressDialog;
	// Run import operations on a new thread, a new one for each click
	private final Runnable importTask = new Runnable() {
		@Override
		public void run() {
			// Progress runs from 1 to n for n selected items, matching the dialog's max; with 3
			// items it is set to 1, 2 and 3, then the dialog is dismissed.
			int i = 0;
			for (LockItem item : selectedItems) {
				i++;
				progressDialog.setProgress(i);
			}
			progressDialog.dismiss();
			Intent intent = new Intent(PhotosActivity.this, MainActivity.class);
			intent.putExtra("openVault", true);
			startActivity(intent);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_images);
		GridView gv_folder;

		gv_folder = findViewById(R.id.gv_folder);
		getIntent().getIntExtra("value", 0);

		final ImageGridAdapter adapter = new ImageGridAdapter(this);
		gv_folder.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		gv_folder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the tapped item and redraws the grid so the change shows.
				LockItem item = adapter.getLockItem(position);
				item.toggle();
				adapter.notifyDataSetChanged();
			}
		});
		Button importButton = findViewById(R.id.activity_list_items_import_button);
		if (importButton != null) {
			importButton.setVisibility(View.VISIBLE);
			importButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectedItems = new ArrayList<>();
					// Selection comes from BaseApplication.getAppList(), and only items whose
					// isEnabled() is true are taken.
					for (LockItem item : BaseApplication.getAppList()) {
						if (item.isEnabled()) {
							selectedItems.add(item);
						}
					}
					// With nothing selected, no dialog or thread is started.
					if (selectedItems.size() > 0) {
						progressDialog = new ProgressDialog(PhotosActivity.this);
						progressDialog.setMessage(getString(R.string.encrypting_file));
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setIndeterminate(false);
						progressDialog.setProgress(0);
						progressDialog.setMax(selectedItems.size());
						progressDialog.show();
						new Thread(importTask).start();
					}
				}
			});
		}
	}
}
