/*
 * Full-screen swipe viewer for saved photos. onCreate reads a start index and path array from the
 * launching intent, lists the app's photo folder into the static files array, and gives both to a
 * ViewPager whose PhotoPagerAdapter builds one PhotoPageFragment per entry. The page count comes
 * from files, but each fragment loads its picture from filePaths, so the two arrays must stay
 * index-aligned; removePage shrinks both together after a delete. Share and delete act on the file
 * at the current pager index. Leaving shows a loaded interstitial first, and that interstitial's
 * close handler finishes the activity.
 */
package run.photo.editor.eyes.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import run.photo.editor.eyes.MitUtils.AppConstants;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import com.bumptech.glide.Glide;
import run.photo.editor.eyes.R;

public class CreationViewActivity extends AppCompatActivity implements View.OnClickListener {
	public ViewPager viewPager;
	/**
	 * Index of the page to open first; onCreate also uses it to pick files[startPosition], so it
	 * must be below the folder's file count.
	 */
	public static int startPosition;
	/**
	 * Static and shared with the adapter: getCount, share and delete all index into it, and
	 * removePage replaces it with a shorter copy.
	 */
	public static File[] files;
	/**
	 * Paths from the intent; every fragment receives the whole array and loads entry pageIndex, so
	 * entry i must name the same photo as files[i].
	 */
	public static String[] filePaths;
	public String pageNoKey = "pageno";
	public int restoredPage;
	public Toast toast;
	public TextView countLabel;
	public AdView bannerAd;
	public File photoDir;
	public PhotoPagerAdapter pagerAdapter;
	public Activity activity;
	public String[] itemNames;
	public String[] itemLabels;
	public int itemCount;
	public ImageView shareButton;
	public ImageView deleteButton;
	public ImageView backButton;
	public InterstitialAd interstitialAd;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, otherwise the framework throws
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_creationview);

		initViews();

		activity = this;


		// The banner is only requested while a network is active or connecting; the listener below
		// is attached either way.
		if (isNetworkAvailable()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			bannerAd.loadAd(adRequest);
		}
		bannerAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLeftApplication() {
			}
		});

		interstitialAd = new InterstitialAd(this);
		// The interstitial object always exists, but it only gets an ad unit and a load when
		// R.bool.isAdVisible is true; otherwise isLoaded stays false and every exit path simply
		// finishes.
		if (getResources().getBoolean(R.bool.isAdVisible)) {
			// Set Interstial Ad
			interstitialAd.setAdUnitId(getString(R.string.INTERSTIAL_ID));
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdClosed() {
					// The interstitial is only shown on the way out, so closing it ends the
					// viewer; a new load is then requested.
					finish();
					requestInterstitial(CreationViewActivity.this);
				}
			});
			loadInterstitialAd();
		}


		Intent intent = getIntent();
		if (intent != null) {
			// getInt returns 0 when "position" is absent, so the viewer then opens on the first
			// photo.
			startPosition = intent.getExtras().getInt("position");
			filePaths = intent.getStringArrayExtra("filepath");
			itemCount = intent.getIntExtra("size", 0);
		}
		try {
			String root = null;
			// sdcard path
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// sdcard path exists
				root = Environment.getExternalStorageDirectory() + File.separator + AppConstants.FOLDER_NAME;
				photoDir = new File(root);
			} else {
				Toast.makeText(this, "No SDCARD Found!", Toast.LENGTH_LONG).show();
				// No pages then; photoDir stays null and the lines below end this try.
				files = new File[0];
			}
			boolean result = true;
			if (!photoDir.exists()) {
				result = photoDir.mkdirs();
			}
			// files comes from listFiles while filePaths comes from the intent, so page indexes
			// only agree if the caller listed the same folder in the same order.
			if (result && photoDir.isDirectory()) {
				files = photoDir.listFiles();
				itemNames = new String[files.length];
				itemLabels = new String[files.length];

				// An out-of-range startPosition throws here and is caught below, after files has
				// already been filled.
				photoDir = files[startPosition].getAbsoluteFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			// The jump happens after setAdapter so the pager has pages to move to; updateCounter
			// then shows, for example, "3/10" for index 2 of 10 files.
			viewPager.setCurrentItem(startPosition);
			updateCounter();

		} catch (Exception e) {
			e.printStackTrace();
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				try {
					// With no files the counter is left as it is.
					if (files.length > 0) {
						refreshCounter(CreationViewActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Read with a default of 0, using the same key that onSaveInstanceState writes.
			restoredPage = savedInstanceState.getInt(pageNoKey, 0);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (viewPager != null) {
			outState.putInt(pageNoKey, viewPager.getCurrentItem());
		}
		super.onSaveInstanceState(outState);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A connection that is still being set up also counts as available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	private void initViews() {
		bannerAd = findViewById(R.id.adView);
		viewPager = findViewById(R.id.viewpager);
		countLabel = findViewById(R.id.lbl_count);
		backButton = findViewById(R.id.img_backfullgallery);
		shareButton = findViewById(R.id.btn_sharefullgallery);
		deleteButton = findViewById(R.id.btn_deletefullgallery);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	public static void requestInterstitial(CreationViewActivity activity) {
		activity.loadInterstitialAd();
	}

	private void loadInterstitialAd() {
		// A new request is built on each load: once at startup and again after every close.
		interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build());
	}

	private void updateCounter() {
		// The counter is 1-based: index 0 of 5 files gives "1/5".
		String str = String.valueOf(viewPager.getCurrentItem() + 1) + "/"
				+ String.valueOf(files.length);
		countLabel.setText(str);
	}


	public static void refreshCounter(CreationViewActivity activity) {
		activity.updateCounter();
	}


	@Override
	public void onBackPressed() {
		if (interstitialAd.isLoaded())
			interstitialAd.show();
		else
			this.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_backfullgallery:
				if (interstitialAd.isLoaded())
					interstitialAd.show();
				else
					this.finish();
				break;
			case R.id.btn_sharefullgallery:
				sharePhoto();
				break;
			case R.id.btn_deletefullgallery:

				// When the "delete_image_alert" preference is true, the photo is deleted without
				// asking; the default of false shows the dialog.
				if (CreationActivity.getBooleanPreference(getApplicationContext(), "delete_image_alert", false)) {
					deleteCurrentPhoto();

				} else {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
					LayoutInflater layoutInflater = LayoutInflater.from(this);
					View dialogView = layoutInflater.inflate(R.layout.native_dialoglayout, null);
					final CheckBox checkBox = dialogView.findViewById(R.id.chk_deletecreation);
					final TextView titleText = dialogView.findViewById(R.id.txt_titleAlert);
					final TextView titleMsg = dialogView.findViewById(R.id.txt_titleMessage);
					titleText.setText(R.string.native_confirmationtitle);
					titleMsg.setText(R.string.native_deletemessage);
					// The checkbox is hidden, so this dialog never changes that preference.
					checkBox.setVisibility(View.GONE);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT
					);

					// Layout margins are given in pixels, not dp, so their visual size varies with
					// screen density.
					params.leftMargin = 35;
					params.topMargin = 2;
					params.bottomMargin = 2;

					titleText.setLayoutParams(params);
					titleMsg.setLayoutParams(params);
					checkBox.setLayoutParams(params);

					alertBuilder.setView(dialogView);
					// Not cancelable, so only DELETE or CANCEL can close the dialog.
					alertBuilder.setCancelable(false);
					alertBuilder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CreationViewActivity.deleteCurrent(CreationViewActivity.this);
							dialog.dismiss();
						}
					});
					alertBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertBuilder.show();
				}

				break;
		}
	}

	public static void deleteCurrent(CreationViewActivity activity) {
		activity.deleteCurrentPhoto();
	}

	private void deleteCurrentPhoto() {
		try {
			File file = files[viewPager.getCurrentItem()].getAbsoluteFile();
			if (file.exists()) {
				// delete image from media store
				ContentResolver resolver = getContentResolver();
				deleteFromMediaStore(resolver, file);
				// A photo the media store has no row for is deleted from disk directly.
				file.delete();

				// update view-pagers
				int currentPage = viewPager.getCurrentItem();
				// removePage rebuilds both arrays and calls notifyDataSetChanged, so the count
				// read below already reflects the deletion.
				pagerAdapter.removePage(currentPage);

				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(getApplicationContext(), "Delete photo successfully", Toast.LENGTH_SHORT);
				toast.show();

				if (pagerAdapter.getCount() != 0) {
					countLabel.setText((viewPager.getCurrentItem() + 1) + "/" + pagerAdapter.getCount());
				} else {
					// Deleting the last photo leaves nothing to show, so the viewer closes.
					finish();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sharePhoto() {
		// check image file exists
		try {
			File file = files[viewPager.getCurrentItem()].getAbsoluteFile();
			if (file.exists()) {
				// The authority must match a FileProvider declared for the app; the receiving app
				// gets a content URI instead of the raw file path.
				Uri fileUri = FileProvider.getUriForFile(this, "run.photo.editor.eyes.provider", file);
				// prepare intent with uri from shared image
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
				intent.putExtra(Intent.EXTRA_STREAM, fileUri);
				try {
					startActivity(Intent.createChooser(intent, "Share photo"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
				// If the current file has vanished, the viewer closes instead of showing a stale
				// page.
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The state adapter drops off-screen fragments and rebuilds them from the static arrays, so it
	 * never caches page data of its own.
	 */
	public class PhotoPagerAdapter extends FragmentStatePagerAdapter {


		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return files.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page counts as gone on notifyDataSetChanged, so fragments are rebuilt from the
			// shrunk arrays instead of keeping old indexes.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			// Each new fragment gets a copy of the current filePaths array in its arguments, so
			// after a delete, rebuilt pages index the shrunk array.
			return PhotoPageFragment.newInstance(position, filePaths);
		}



		public void removePage(int position) {
			try {
				List<File> pageList = new ArrayList<>();
				List<String> pathList = new ArrayList<>();
				// check page remove from list
				for (int i = 0; i < files.length; i++) {
					if (position != i) {
						pageList.add(files[i]);
						pathList.add(filePaths[i]);
					}
				}
				files = pageList.toArray(new File[pageList.size()]);
				filePaths = pathList.toArray(new String[pathList.size()]);
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Page index and paths live in the arguments bundle, so the fragment can be recreated by the
	 * framework through newInstance's arguments alone.
	 */
	public static class PhotoPageFragment extends Fragment {
		public static final String ARG_PAGE_KEY = "ARG_PAGE";
		public static final String FILE_PATH_KEY = "FILE_PATH";
		public ImageView previewView;
		public int pageIndex;
		public String[] filePaths;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pageIndex = getArguments().getInt(ARG_PAGE_KEY);
			filePaths = getArguments().getStringArray(FILE_PATH_KEY);
		}

		@Override
		public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

			View layout = layoutInflater.inflate(R.layout.creationview_fragment, container, false);
			ImageView photoView = layout.findViewById(R.id.imgRow);
			previewView = layout.findViewById(R.id.imgPreview);

			try {
				// With null paths the page is left without an image; Glide loads the file
				// asynchronously into the row view.
				if (filePaths != null) {
					Glide.with(getActivity()).load(filePaths[pageIndex])
							.into(photoView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return layout;
		}

		public static PhotoPageFragment newInstance(int position, String[] paths) {
			Bundle args = new Bundle();
			args.putInt(ARG_PAGE_KEY, position);
			args.putStringArray(FILE_PATH_KEY, paths);
			PhotoPageFragment newFragment = new PhotoPageFragment();
			newFragment.setArguments(args);
			return newFragment;
		}
	}


	/**
	 * Removes media-store rows whose DATA column equals the file's canonical path; only if none
	 * were removed and the absolute path differs (for example through symlinks or ".." parts) is
	 * the absolute path tried too.
	 */
	public void deleteFromMediaStore(ContentResolver resolver, File file) {
		String canonicalPath = null;
		try {
			canonicalPath = file.getCanonicalPath();
			Uri uri = MediaStore.Files.getContentUri("external");

			int result = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
			if (result == 0) {
				String absolutePath = file.getAbsolutePath();
				if (!absolutePath.equals(canonicalPath)) {
					resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
