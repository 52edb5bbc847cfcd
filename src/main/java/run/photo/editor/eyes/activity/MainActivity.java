/*
 * Home screen that turns a camera shot or a gallery pick into a square crop and hands it to
 * EditActivity. Camera and gallery clicks go through the base class's permission check; a grant
 * opens the camera with a new MediaStore row as output, or starts the image picker. Results return
 * to onActivityResult under request code 0 for the camera, 100 for the picker and
 * CropImage.REQUEST_CODE for the crop. The first two lead to startCrop, and a successful crop
 * leads to openEditor. The creations and settings buttons record their target in pendingScreen and
 * show a loaded interstitial first, whose close handler then opens that screen.
 */
package run.photo.editor.eyes.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import run.photo.editor.eyes.ImagePicker.model.Image;
import run.photo.editor.eyes.MitUtils.AdsGridServiceUtils.ConnectivityReceiver;
import run.photo.editor.eyes.MitUtils.UriCleaner;
import run.photo.editor.eyes.MitUtils.ImagePickerBuilder;
import androidx.appcompat.widget.PopupMenu;
import run.photo.editor.eyes.MitUtils.AdsHelper;
import run.photo.editor.eyes.R;
import run.photo.editor.eyes.crop.CropImage;
import run.photo.editor.eyes.crop.CropImageView;

public class MainActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    /**
     * Target to open once the interstitial closes: 1 for CreationActivity, 2 for SettingsActivity.
     * It is set on each click before the ad is shown and never reset, and any other value opens
     * nothing.
     */
    public int pendingScreen;
    public Activity hostActivity;
    public ImageView optionMenuButton;
    public InterstitialAd interstitialAd;
    public ImageView cameraButton;
    public ImageView galleryButton;
    public ImageView creationButton;
    public ImageView settingsButton;
    /**
     * Passed to the picker as its preselection and replaced by the picker's result list; in single
     * mode the first entry is the chosen image.
     */
    public ArrayList<Image> selectedImages = new ArrayList<>();
    /**
     * MediaStore row the camera writes into; kept across recreation through onSaveInstanceState so
     * the result handler can crop it or delete it.
     */
    public Uri cameraImageUri;
    public AdView adView;
    // Finishes the home screen when the exit screen's Yes sends ACTION_CLOSE.
    public BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Static entry to the private loadInterstitial, called from the interstitial's close handler
     * to fetch the next ad.
     */
    public static void reloadInterstitial(MainActivity mainActivity) {
        mainActivity.loadInterstitial();
    }

    /**
     * The URI travels as a string extra under FINAL_URI; a null uri would make toString throw,
     * which the caller in onActivityResult catches.
     */
    private void openEditor(Uri uri) {
        Intent main = new Intent(getApplicationContext(), EditActivity.class);
        main.putExtra("FINAL_URI", uri.toString());
        startActivity(main);
    }


    /**
     * Inserts an empty image entry into external MediaStore with only a title and a description;
     * insert returns null when no row could be made, and openCamera checks for that.
     */
    private Uri createCameraImageUri() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Image");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Camera Image");
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void initViews() {
        cameraButton = findViewById(R.id.btn_cameraCS);
        galleryButton = findViewById(R.id.btn_galleryCS);
        creationButton = findViewById(R.id.btn_mycreationCS);
        settingsButton = findViewById(R.id.btn_settingsCS);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        creationButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
    }

    /**
     * FEATURE_CAMERA reports a back-facing camera, so a device with only a front camera gets the
     * not-supported toast.
     */
    private boolean hasCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            return true;
        else
            return false;
    }

    /**
     * Each request carries the builder's test device entry; the loaded ad is shown on the
     * creations or settings click.
     */
    private void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build());
    }

    /**
     * The URI is kept in a field, and in the saved state while the camera is open, because a
     * capture with EXTRA_OUTPUT need not return it in the result intent. Request code 0 routes the
     * result to the camera branch of onActivityResult. Without a MediaStore row the camera is not
     * opened.
     */
    private void openCamera() {
        try {
            if (hasCamera()) {
                cameraImageUri = createCameraImageUri();
                if (cameraImageUri == null) {
                    Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(cameraIntent, 0);
            } else {
                Toast.makeText(this, "Sorry! Your device doesn't support Camera.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestCameraPermissions() {
        askPermissions(new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, RuntimePermissionsActivity.CAMERA_REQUEST_CODE);
    }

    @Override
    public void requestStoragePermissions() {
        askPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, RuntimePermissionsActivity.STORAGE_REQUEST_CODE);
    }

    /**
     * Reached either directly from askPermissions when nothing is missing, or from the permission
     * result. The camera code opens the camera and the storage code launches the picker.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        if (requestCode == RuntimePermissionsActivity.CAMERA_REQUEST_CODE) {
            openCamera();
        } else if (requestCode == RuntimePermissionsActivity.STORAGE_REQUEST_CODE) {
            // Single-image folder mode with a camera tile; request code 100 is the code under
            // which onActivityResult reads the ImagePickerImages list.
            ImagePickerBuilder.with(this)
                    .setFolderMode(true)
                    .setMultipleMode(false)
                    .setFolderTitle("Album")
                    .setCameraOnly(false)
                    .setSelectedImages(selectedImages)
                    .setMaxSize(10)
                    .setToolbarColor("#26a69a")
                    .setToolbarTextColor("#ffffff")
                    .setShowCamera(true)
                    .setRequestCode(100)
                    .setKeepScreenOn(true)
                    .start();

        }
    }

    /**
     * Nothing to do on denial; the base class has already shown its settings snackbar.
     */
    @Override
    public void onPermissionsDenied(int requestCode) {
    }

    /**
     * Each branch tests its own request code: camera and picker results both feed startCrop, and
     * the crop result feeds openEditor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            try {
                // A successful capture crops the file the camera wrote into the prepared row; a
                // cancelled or failed one deletes that row, so no blank entry remains.
                if (resultCode == RESULT_OK) {
                    startCrop(cameraImageUri);
                } else {
                    UriCleaner.deleteUri(getApplicationContext(), cameraImageUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null intent or a non-OK result, such as closing the picker, is ignored; get(0) relies
        // on the picker returning at least one image.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            selectedImages = data.getParcelableArrayListExtra("ImagePickerImages");
            Image image = selectedImages.get(0);
            // The picker returns file paths, which are turned into file URIs for the cropper.
            File imageFile = new File(image.getPath());
            startCrop(Uri.fromFile(imageFile));
        }
        if (requestCode == CropImage.REQUEST_CODE) {
            // getActivityResult reads the crop outcome from the result intent. On OK its URI is
            // the cropped image, on RESULT_ERROR a toast is shown, and a plain cancel does
            // nothing.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    openEditor(result.getUri());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.RESULT_ERROR) {
                Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * A fixed 1:1 aspect with resizing off forces a square crop; the result comes back to this
     * activity's onActivityResult under CropImage.REQUEST_CODE.
     */
    private void startCrop(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setResizable(false)
                .setFixAspectRatio(true)
                .setAspectRatio(1, 1).start(MainActivity.this);
    }

    /**
     * Camera and gallery clicks go through the permission flow. Creations and settings clicks go
     * through the interstitial when one is loaded, and otherwise open at once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cameraCS:
                requestCameraPermissions();
                break;
            case R.id.btn_galleryCS:
                requestStoragePermissions();
                break;
            case R.id.btn_mycreationCS:
                // Set before show() so that onAdClosed knows which screen to open.
                pendingScreen = 1;
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent mycreation = new Intent(getApplicationContext(), CreationActivity.class);
                    startActivity(mycreation);
                }
                break;
            case R.id.btn_settingsCS:
                pendingScreen = 2;
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(settings);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera row saved in onSaveInstanceState, so a capture result that arrives
        // after the activity was recreated still finds it.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(closeReceiver, new IntentFilter("ACTION_CLOSE"));
        adView = findViewById(R.id.adView);
    /* Google ADS BANNER FRAMEWORK */
        if (isNetworkAvailable()) {
            AdRequest request = new AdRequest.Builder()
                    .build();
            adView.loadAd(request);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
        // Initialize InterstialAD
        interstitialAd = new InterstitialAd(this);

        // When isAdVisible is false the interstitial never loads, so isLoaded stays false and both
        // buttons open their screens directly.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd.setAdUnitId(getString(R.string.INTERSTIAL_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {

                    // Opens the screen recorded by the click that showed the ad, then requests a
                    // fresh ad for the next click.
                    if (pendingScreen == 1) {
                        Intent mycreation = new Intent(getApplicationContext(), CreationActivity.class);
                        startActivity(mycreation);
                    } else if (pendingScreen == 2) {
                        Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(settings);
                    }
                    reloadInterstitial(MainActivity.this);
                }
            });
            loadInterstitial();
        }
        hostActivity = this;
        initViews();
        optionMenuButton = findViewById(R.id.option_menu);
        optionMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(MainActivity.this, v);
                popup.getMenuInflater().inflate(R.menu.main_page_menu, popup.getMenu());
                MenuItem importantItem = popup.getMenu().findItem(R.id.menu_moreapp);
                // Html.fromHtml renders the (Ads) suffix in red next to the More Apps title.
                importantItem.setTitle(Html.fromHtml("More Apps" + "&nbsp;&nbsp;" + "<font color='#EE0000'>(Ads)</font>"));
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_rateus:
                                // Rating and more apps need connectivity and do nothing offline;
                                // the privacy policy opens regardless.
                                if (ConnectivityReceiver.isConnected()) {
                                    AdsHelper.rateApp(hostActivity);
                                }
                                break;
                            case R.id.menu_moreapp:
                                if (ConnectivityReceiver.isConnected()) {
                                    AdsHelper.openMoreApps(hostActivity);
                                }
                                break;
                            case R.id.menu_privacy_policy:
                                AdsHelper.openPrivacyPolicy(MainActivity.this);
                                break;
                        }
                        // Returning true marks every item click as handled.
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Does not call super, so Back never finishes this screen directly; ExitActivity takes over
     * and can close it through the ACTION_CLOSE broadcast.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ExitActivity.class));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; the value may be null when no capture has been
        // started.
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    public void onDestroy() {
        // Balances the registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * True only when an active network exists and reports connected or connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
