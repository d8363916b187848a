/*
 * Shows the encrypted image vault as a grid and lets the user add photos from a picker screen or
 * from the camera. setupViews chooses between a login prompt and the grid, checks permissions,
 * fills the shared static vaultFiles list from the .ACME folder, then starts a background thread
 * that may run a one-time re-encryption of older files. The grid adapter and the full-image screen
 * both use positions in that same list, so it must be filled before the adapter is set and
 * refreshed with notifyDataSetChanged after each change. Camera captures go through
 * createImageFile, which records pendingCapturePath, and onActivityResult encrypts that file and
 * appends it to the list.
 */
package tr.com.pelvedor.mobilesecurity.applocker.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.internal.NavigationMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import tr.com.pelvedor.mobilesecurity.applocker.BaseApplication;
import tr.com.pelvedor.mobilesecurity.applocker.FragmentIds;
import tr.com.pelvedor.mobilesecurity.applocker.FullImageActivity;
import tr.com.pelvedor.mobilesecurity.applocker.LoginActivity;
import tr.com.pelvedor.mobilesecurity.applocker.R;
import tr.com.pelvedor.mobilesecurity.applocker.SimpleImageActivity;
import tr.com.pelvedor.mobilesecurity.applocker.model.VaultFile;
import tr.com.pelvedor.mobilesecurity.applocker.model.NamedFlag;
import tr.com.pelvedor.mobilesecurity.applocker.model.picture.EncryptedPicture;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.settings.EncryptedImageLoader;
import tr.com.pelvedor.mobilesecurity.applocker.settings.GcmFileVault;
import tr.com.pelvedor.mobilesecurity.applocker.settings.StreamFileVault;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FileNames;

public class ImageVaultFragment extends Fragment
{
	/**
	 * Grid adapter over the static vaultFiles list; each cell asks the shared ImageLoader for an
	 * encrypted URI built from the file path, so a cell position is always an index into that list
	 * and getItem is never needed.
	 */
	private static class ImageAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;

		private DisplayImageOptions imageOptions;

		ImageAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);

			// From Lollipop the placeholder is given as a resource id; on older versions it is
			// first resolved to a Drawable through AppCompatResources and passed as an object.
			// Both branches turn off memory and disk caching and use RGB_565, two bytes per pixel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_photo_camera_black_24dp)
						.showImageForEmptyUri(R.drawable.ic_photo_camera_black_24dp)
						.showImageOnFail(R.drawable.ic_photo_camera_black_24dp)
						.cacheInMemory(false)
						.cacheOnDisk(false)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();

			}
			else
			{
				// If building the options throws, imageOptions stays null and that null is what
				// displayImage later receives.
				try
				{

					Drawable placeholder = AppCompatResources.getDrawable(context, R.drawable.ic_photo_camera_black_24dp);
					imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
							.showImageForEmptyUri(placeholder)
							.showImageOnFail(placeholder)
							.cacheInMemory(false)
							.cacheOnDisk(false)
							.considerExifParams(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

		}

		@Override
		public int getCount()
		{
			// The count is read live from the static list, so the grid only sees additions or
			// reloads after notifyDataSetChanged.
			return vaultFiles.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final GridViewHolder holder;
			// Recycled cells carry their GridViewHolder in the view tag, so findViewById runs only
			// when a cell is first inflated.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.image_grid_item, parent, false);
				holder = new GridViewHolder();
				holder.image = convertView.findViewById(R.id.image);
				holder.progressBar = convertView.findViewById(R.id.progress);

				convertView.setTag(holder);
			}
			else
			{
				holder = (GridViewHolder) convertView.getTag();
			}

			try
			{

				// The file path is prefixed with EncryptedImageLoader.ENCRYPTED_URL_PREFIX to form
				// the URI passed to the loader.
				String encryptedName = EncryptedImageLoader.ENCRYPTED_URL_PREFIX + vaultFiles.get(position)
						.getPath();
				ImageLoader.getInstance()
						.displayImage(encryptedName, holder.image, imageOptions, new SimpleImageLoadingListener()
						{
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
							{

								// The progress bar is hidden on success and on failure alike, so a
								// cell never keeps showing progress once loading ends.
								holder.progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingStarted(String imageUri, View view)
							{
								holder.progressBar.setProgress(0);
								holder.progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason)
							{
								holder.progressBar.setVisibility(View.GONE);
							}
						}, new ImageLoadingProgressListener()
						{
							@Override
							public void onProgressUpdate(String imageUri, View view, int current, int total)
							{
								// Percent of bytes loaded: 512 of 2048 gives round(25.0) = 25.
								// Multiplying as float first keeps fractions; a total of 0 yields
								// NaN or infinity instead of an exception.
								holder.progressBar.setProgress(Math.round(100.0f * current / total));
							}
						});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return convertView;
		}

	}


	/**
	 * Caches one grid cell's image and progress views so they are looked up only once per cell.
	 */
	static class GridViewHolder
	{
		ImageView image;
		ProgressBar progressBar;
	}

	private ImageAdapter adapter;
	/**
	 * Static, so every instance of this fragment shares it and it outlives them; the position
	 * handed to FullImageActivity refers to this list.
	 */
	public static ArrayList<VaultFile> vaultFiles = new ArrayList<>();


	/**
	 * File path of capture image
	 **/
	private String pendingCapturePath = "";
	/**
	 * Request codes tell results apart in onActivityResult and onRequestPermissionsResult.
	 */
	private final int captureRequestCode = 1015;
	private ProgressDialog progressDialog;
	private Thread loadThread;
	/**
	 * Final ints with constant initializers are compile-time constants, which is what lets them
	 * serve as case labels in onRequestPermissionsResult.
	 */
	private final int storagePermissionRequestCode = 1020;
	private final int cameraPermissionRequestCode = 1025;

	/**
	 * Rebuilds the list from scratch, so calling it twice never duplicates entries; a missing
	 * folder leaves it empty. Files ending in .chm are always skipped. Below settings version 1
	 * every other file is listed, from version 1 only .caplef files: with a.caplef, b.jpg and
	 * c.chm, version 0 lists a.caplef and b.jpg, version 1 lists only a.caplef.
	 */
	private void loadVaultFiles()
	{
		vaultFiles.clear();
		String myDirectory = Environment.getExternalStorageDirectory() + "/.ACME";
		File f = new File(myDirectory);
		if (!f.exists())
			return;


		for (File file : f.listFiles())
		{
			if (file.getName().endsWith(".chm"))
				continue;

			if (AppSettings.getInstance().getVersion() < 1)
				vaultFiles.add(new VaultFile(file.getName(), file.getAbsolutePath()));
			else if (file.getName().endsWith(".caplef"))
				vaultFiles.add(new VaultFile(file.getName(), file.getAbsolutePath()));
		}

	}

	/**
	 * Builds the path the camera writes to and stores it in pendingCapturePath so onActivityResult
	 * can encrypt it. Returns null if the pictures directory is unavailable or an exception occurs.
	 * Names have one-second precision, so two captures in the same second get the same path.
	 */
	private File createImageFile()
	{
		// Create an image file name
		String imageFileName = null;
		try
		{

			// The pattern gives digits for year, month and day, an underscore, then hour, minute
			// and second.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			imageFileName = "JPEG_" + timeStamp + ".jpg";

			File storageDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

			if (storageDir != null)
			{
				// Captures go into a fixed subfolder of the public Pictures directory, created on
				// first use.
				storageDir = new File(storageDir.getAbsolutePath() + "/PELVEDOR");
				if (!storageDir.exists())
				{
					storageDir.mkdirs();

				}
				pendingCapturePath = storageDir.getAbsolutePath() + "/" + imageFileName;
				return new File(pendingCapturePath);
			}
		}
		catch (Exception ex)
		{
			Log.d("NOVASEC", ex.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Linear search comparing names through FileNames.equalsNullSafe; returns true at the first
	 * match and false for an empty list.
	 */
	private boolean containsFile(String filename, List<EncryptedPicture> encryptedPictures)
	{
		for (EncryptedPicture i : encryptedPictures)
		{
			if (FileNames.equalsNullSafe(i.getName(), filename))
				return true;
		}
		return false;
	}

	/**
	 * Both buttons share one listener, so the caller tells them apart by the which argument. The
	 * dialog is built on the current activity rather than on this fragment.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener okListener)
	{
		new AlertDialog.Builder(BaseApplication.getCurrentActivity())
				.setMessage(message)
				.setTitle("Access to system features")
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, okListener)
				.create()
				.show();
	}

	private void setupViews(View v)
	{
		GridView gridView = v.findViewById(R.id.activity_image_vault_image_grid_view);

		FabSpeedDial image_vault_fab = v.findViewById(R.id.vault_fab);
		// Returning true from onPrepareMenu lets the speed-dial menu open.
		image_vault_fab.setMenuListener(new SimpleMenuListenerAdapter()
		{
			@Override
			public boolean onPrepareMenu(NavigationMenu menu)
			{
				return true;
			}

			@Override
			public boolean onMenuItemSelected(MenuItem item)
			{
				switch (item.getItemId())
				{
					case R.id.action_add_photo :
						// Adding is allowed when a license key is active or the vault holds fewer
						// files than getPasswordMaxLength returns: with 10 returned, 9 files
						// allows it and 10 shows the limit dialog.
						if (AppSettings.getInstance()
								.isLicenseKeyActivated()
								|| AppSettings.getInstance()
										.getPasswordMaxLength() > vaultFiles.size())
						{


							Intent myIntent = new Intent(BaseApplication.getCurrentActivity(), SimpleImageActivity.class);
							myIntent.putExtra("frameIndex", FragmentIds.ADD_PHOTO_FRAGMENT);


							startActivity(myIntent);

							return true;

						}
						else
							BaseApplication.showMaxFreePhotoDialog();
						// Falling out of the switch returns false, so the menu reports the item as
						// not handled.
						break;
					case R.id.action_take_photo :
						if (AppSettings.getInstance()
								.isLicenseKeyActivated()
								|| AppSettings.getInstance()
										.getPasswordMaxLength() > vaultFiles.size())
						{

							// we will handle the returned data in onActivityResult

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
							{
								// we do not have this permission. Let's ask the user
								int permission = BaseApplication.getCurrentActivity()
										.checkSelfPermission(Manifest.permission.CAMERA);
								// Without camera permission the capture is not started here; it
								// resumes in onRequestPermissionsResult under
								// cameraPermissionRequestCode, which reaches this fragment because
								// its own requestPermissions is used.
								if (permission != PackageManager.PERMISSION_GRANTED)
								{
									String[] permissions = new String[]{Manifest.permission.CAMERA};
									requestPermissions(permissions, cameraPermissionRequestCode);

									return false;
								}
								else
								{
									// Checking resolveActivity first means startActivityForResult
									// is never called when no camera app exists. The photo file is
									// shared with the camera app as a content URI from
									// FileProvider.
									Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// Ensure that there's a camera activity to handle the intent
									if (camera_intent.resolveActivity(BaseApplication.getAppContext()
											.getPackageManager()) != null)
									{
										// Create the File where the photo should go
										File photoFile = createImageFile();
										// Continue only if the File was successfully created
										if (photoFile != null)
										{
											Uri photoURI = FileProvider.getUriForFile(BaseApplication.getAppContext(),
													"tr.com.pelvedor.mobilesecurity.applocker.fileprovider",
													photoFile);
											camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
											startActivityForResult(camera_intent, captureRequestCode);
										}
									}
									// True is returned even when no camera app was found or the
									// file could not be created; in those cases nothing visible
									// happens.
									return true;

								}
							}
							else
							{
								// Before Marshmallow there are no runtime permissions, so the same
								// launch steps run directly.
								Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// Ensure that there's a camera activity to handle the intent
								if (camera_intent.resolveActivity(BaseApplication.getAppContext()
										.getPackageManager()) != null)
								{
									// Create the File where the photo should go
									File photoFile = createImageFile();
									// Continue only if the File was successfully created
									if (photoFile != null)
									{
										Uri photoURI = FileProvider.getUriForFile(BaseApplication.getAppContext(),
												"tr.com.pelvedor.mobilesecurity.applocker.fileprovider",
												photoFile);
										camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
										startActivityForResult(camera_intent, captureRequestCode);
									}
								}
								return true;
							}
						}
						else
							BaseApplication.showMaxFreePhotoDialog();
						break;
				}
				return false;
			}
		});

		// Only one of the two states is visible: the grid and button, or the login-needed layout,
		// chosen by hasPasswordResetAccount.
		RelativeLayout loginNeededLayout = v.findViewById(R.id.fragment_image_vault_login_needed_layout);
		Button loginNeededButton = v.findViewById(R.id.fragment_image_vault_login_needed_button);
		loginNeededButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent myIntent = new Intent(BaseApplication.getCurrentActivity(), LoginActivity.class);
				// LoginActivity is opened with isLogin set to true.
				myIntent.putExtra("isLogin", true);
				startActivity(myIntent);
			}
		});

		if (!AppSettings.getInstance()
				.hasPasswordResetAccount())
		{
			image_vault_fab.setVisibility(View.GONE);
			if (gridView != null)
				gridView.setVisibility(View.GONE);
			if (loginNeededLayout != null)
				loginNeededLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			image_vault_fab.setVisibility(View.VISIBLE);
			if (gridView != null)
				gridView.setVisibility(View.VISIBLE);
			if (loginNeededLayout != null)
				loginNeededLayout.setVisibility(View.GONE);

			// On Marshmallow and later the vault is read only once storage and phone-state
			// permissions are granted; otherwise checkStoragePermissions requests them and the
			// list is loaded later in onRequestPermissionsResult.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (checkStoragePermissions(true))
				{
					// The list is filled here on the UI thread, before the grid's adapter reads it.
					loadVaultFiles();
					// Looper.prepare lets upgradeStoredFiles build dialogs on this background
					// thread, since dialogs need a Looper. It loops only while its dialog is open.
					Thread thread = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							Looper.prepare();
							upgradeStoredFiles();
						}
					});
					thread.start();
					Log.d("permissions", "ok");
				}
				else
				{
					Toast.makeText(BaseApplication.getAppContext(),
							R.string.external_storage_permission,
							Toast.LENGTH_LONG)
							.show();
				}
			}
			else
			{
				// Below Marshmallow the permissions are granted at install, so the list is loaded
				// and the upgrade thread started at once.
				loadVaultFiles();
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Looper.prepare();
						upgradeStoredFiles();
					}
				});
				thread.start();
			}



			if (gridView != null)
			{
				// The adapter is created only after the list is filled and kept in a field so
				// permission, capture and upgrade callbacks can notify it.
				gridView.setAdapter(adapter = new ImageAdapter(BaseApplication.getAppContext()));
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id)
					{
						Intent myIntent = new Intent(BaseApplication.getCurrentActivity(), FullImageActivity.class);
						// The clicked position is passed as an index into vaultFiles.
						myIntent.putExtra("imagePosition", position);
						startActivity(myIntent);

					}

				});
			}

		}

	}

	/**
	 * Returns true only when both WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE are granted.
	 * Otherwise it returns false and, if askPermission is set, requests just the missing ones:
	 * with write granted and phone state denied, only READ_PHONE_STATE is requested. The request
	 * is asynchronous, so a later grant still leaves this call's result false.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private boolean checkStoragePermissions(boolean askPermission)
	{

		int writePermission = ContextCompat.checkSelfPermission(BaseApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int phonenumberPermission = ContextCompat.checkSelfPermission(BaseApplication.getAppContext(),
				Manifest.permission.READ_PHONE_STATE);

		List<String> listPermissionsNeeded = new ArrayList<>();

		if (phonenumberPermission != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
		}

		if (writePermission != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (!listPermissionsNeeded.isEmpty())
		{
			if (askPermission)
				requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
						storagePermissionRequestCode);
		}
		else
		{
			return true;
		}
		return false;
	}

	/**
	 * Runs on a background thread that already has a Looper. Above Nougat it never converts:
	 * version 1 returns, any other version is simply set to 1. At Nougat or below, files with a
	 * version below 1 trigger the conversion prompt; no files with a version below 1 sets version
	 * 1 directly; version 1 or higher returns.
	 */
	private void upgradeStoredFiles()
	{
		final AppSettings appSettings = AppSettings.getInstance();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
		{
			if (appSettings.getVersion() == 1)
				return;
		}
		else
		{
			if (vaultFiles.size() > 0 && appSettings.getVersion() < 1)
			{
				// The dialog is not cancelable, so only its two buttons can end the Looper.loop
				// call below.
				new AlertDialog.Builder(BaseApplication.getCurrentActivity())
						.setMessage(R.string.crypto_upgrade_info)
						.setTitle(R.string.app_name)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								// The button handler runs on this thread's looper, so the progress
								// dialog is created here with one step per listed file.
								progressDialog = new ProgressDialog(BaseApplication.getCurrentActivity());
								progressDialog.setMessage(getString(R.string.encrypting_file));
								progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								progressDialog.setIndeterminate(false);
								progressDialog.setProgress(0);
								progressDialog.setMax(vaultFiles.size());
								progressDialog.show();
								// This thread's looper runs the progress dialog until it is dismissed.
								final Looper looper = Looper.myLooper();

								// For each file, restoreToGallery is called with its name; when
								// the returned NamedFlag is enabled, its name is encrypted under a
								// fresh UUID. Progress counts every file, converted or not.
								loadThread = new Thread(new Runnable()
								{
									public void run()
									{
										int index = 0;
										for (VaultFile file : vaultFiles)
										{
											NamedFlag namedFlag = StreamFileVault.getInstance()
													.restoreToGallery(file.getName());
											if (namedFlag.enabled)
												GcmFileVault.getInstance()
														.encryptFile(namedFlag.name,
																UUID.randomUUID());
											progressDialog.setProgress(++index);
										}

										// The version becomes 1 only after the loop, and from then
										// on loadVaultFiles lists only .caplef files.
										AppSettings.getInstance()
												.setVersion(1);
										AppSettings.getInstance()
												.save();

										progressDialog.dismiss();
										// quitSafely ends the Looper.loop call in
										// upgradeStoredFiles, so that thread can finish.
										looper.quitSafely();

										if (adapter != null)
										{
											// The reload and notify are posted to the UI thread,
											// where the adapter reads the list.
											BaseApplication.getCurrentActivity()
													.runOnUiThread(new Runnable()
													{
														public void run()
														{
															loadVaultFiles();
															adapter.notifyDataSetChanged();
														}
													});
										}
									}
								});

								loadThread.start();
								// The confirmation dialog closes while the worker thread keeps
								// running.
								dialog.cancel();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								// Quitting without setting the version means the prompt appears
								// again the next time the views are set up.
								Looper.myLooper().quitSafely();
							}
						})
						.create()
						.show();
				// The thread's looper runs the dialog until one of its buttons quits it.
				Looper.loop();
				// The version is not set here; the worker thread saves it after converting.
				return;
			}
			else if (appSettings.getVersion() >= 1)
				return;
		}

		// Reached above Nougat with any version other than 1, or at Nougat and below when the
		// vault is empty and the version is below 1.
		appSettings.setVersion(1);
		appSettings.save();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_image_vault, container, false);
		// The capture path is restored before setupViews so a camera result reaching a recreated
		// fragment encrypts the right file.
		if (savedInstanceState != null)
			pendingCapturePath = savedInstanceState.getString("pendingCapturePath", "");
		setupViews(v);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The camera may outlive this activity, and its result then reaches a recreated fragment.
		outState.putString("pendingCapturePath", pendingCapturePath);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{

		Log.d("Permission", "Permission callback called-------");

		switch (requestCode)
		{
			case storagePermissionRequestCode : {

				// Write permission defaults to granted, so a result without that entry counts as
				// granted: asking only for READ_PHONE_STATE and getting it loads the vault.
				Map<String, Integer> perms = new HashMap<>();
				// Initial
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);


				// An empty result array, as on an interrupted request, leaves everything
				// unchanged.
				if (grantResults.length > 0)
				{
					for (int i = 0; i < permissions.length; i++)
					{
						// Each requested permission is paired with the result at the same index.
						perms.put(permissions[i], grantResults[i]);
					}

					if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					{
						// Permission Denied
						Log.d("tag", "Some permissions are not granted ask again ");
						// Explain the usage of the permission and ask again if the system allows it
						if (ActivityCompat.shouldShowRequestPermissionRationale(BaseApplication.getCurrentActivity(),
								Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							// The positive button requests the permissions again through
							// checkStoragePermissions; the cancel button does nothing.
							showPermissionRationale("Give permissions", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									if (which == DialogInterface.BUTTON_POSITIVE)
									{
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
											checkStoragePermissions(true);
									}
								}
							});
						}
						else
						{
							Toast.makeText(BaseApplication.getAppContext(),
									R.string.external_storage_permission,
									Toast.LENGTH_LONG)
									.show();
						}
					}
					else
					{
						// Granted: the files setupViews could not read are listed now.
						loadVaultFiles();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case cameraPermissionRequestCode : {
				// Only CAMERA is requested under this code, so the first result is the one that
				// matters; the launch steps match those in the menu handler.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Ensure that there's a camera activity to handle the intent
					if (camera_intent.resolveActivity(BaseApplication.getAppContext()
							.getPackageManager()) != null)
					{
						// Create the File where the photo should go
						File photoFile = createImageFile();
						// Continue only if the File was successfully created
						if (photoFile != null)
						{
							Uri photoURI = FileProvider.getUriForFile(BaseApplication.getAppContext(),
									"tr.com.pelvedor.mobilesecurity.applocker.fileprovider", photoFile);
							camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
							startActivityForResult(camera_intent, captureRequestCode);
						}
					}
				}
				else
					Toast.makeText(BaseApplication.getAppContext(),
							getString(R.string.camera_permission_str),
							Toast.LENGTH_LONG).show();
			}

		}
	}




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so no file is encrypted.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == captureRequestCode)
			{
				Log.d("Pic saved", "Picture saved");
				// The fresh UUID string becomes the entry's name and the name returned by
				// encryptFile its path; a null or empty return leaves the list unchanged.
				UUID fileid = UUID.randomUUID();
				String fileName = GcmFileVault.getInstance()
						.encryptFile(pendingCapturePath,
								fileid);
				if (!FileNames.isNullOrEmpty(fileName))
				{
					vaultFiles.add(new VaultFile(fileid.toString(), fileName));

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}

			}
			BaseApplication.getCurrentActivity()
					.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
						}
					});
		}

	}
}
