/*
 * Shows the finished edit held in EditSession.finalBitmap and offers Save, Share and Set Wallpaper
 * for it. onCreate copies that bitmap into sourceBitmap and writes a PNG copy for sharing. It also
 * loads a banner ad when a network is up, and an interstitial ad when the isAdVisible resource is
 * true. Save asks for confirmation, then either shows the loaded interstitial, whose close handler
 * requests storage permissions, or requests them at once; only a granted storage request reaches
 * imageSaver.saveImage. Set Wallpaper also confirms first but calls imageSaver directly, and Share
 * sends the stored shareUri through a chooser.
 */
package run.photo.editor.eyes.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import androidx.appcompat.app.AlertDialog;
import run.photo.editor.eyes.MitUtils.WallpaperSaver;
import run.photo.editor.eyes.MitUtils.AppConstants;
import run.photo.editor.eyes.MitUtils.EditSession;
import run.photo.editor.eyes.R;

/**
 * Extends RuntimePermissionsActivity so that storage requests come back through
 * onPermissionsGranted with the request code given to askPermissions.
 */
public class FinalActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    public final String tag = FinalActivity.class.getSimpleName();
    public LinearLayout shareButton;
    public ImageView nextImageView;
    public LinearLayout saveButton;
    public LinearLayout setWallpaperButton;
    /**
     * Created at the end of onCreate; both the permission callback and the wallpaper dialog write
     * sourceBitmap through it, so neither may run before onCreate finishes.
     */
    public WallpaperSaver imageSaver;
    /**
     * Snapshot of EditSession.finalBitmap taken in onCreate; it is what gets saved, shared and
     * set, while showSavedImage reads the static field again.
     */
    public Bitmap sourceBitmap;
    public RelativeLayout imageContainer;
    public Activity hostActivity;
    public AdView adView;
    /**
     * Always constructed in onCreate, but given an ad unit, a listener and a load only when
     * isAdVisible is true; otherwise isLoaded stays false and Save goes straight to the permission
     * request.
     */
    public InterstitialAd interstitialAd;
    /**
     * Content URI of the PNG written by saveBitmapToUri; null when there was no bitmap or the
     * write failed, in which case Share only shows a toast.
     */
    public Uri shareUri;


    /**
     * Static entry to the private loadInterstitial, called from the interstitial's close handler
     * so that a fresh ad is requested after each one is shown.
     */
    public static void reloadInterstitial(FinalActivity finalActivity) {
        finalActivity.loadInterstitial();
    }

    /**
     * Must run after setContentView, because every lookup goes through the inflated activity_final
     * layout; only the three action buttons get this activity as click listener.
     */
    private void initViews() {
        adView = findViewById(R.id.adView);
        imageContainer = findViewById(R.id.rel_img);
        saveButton = findViewById(R.id.btn_save);
        shareButton = findViewById(R.id.btn_share);
        setWallpaperButton = findViewById(R.id.btn_setWall);
        nextImageView = findViewById(R.id.img_next);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        setWallpaperButton.setOnClickListener(this);
    }

    /**
     * Requests a new interstitial with the builder's test device entry; the ad is shown only
     * later, from the Save dialog, once isLoaded reports true.
     */
    private void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build());
    }

    /**
     * Leaves the image view as laid out when no final bitmap exists; any exception from setting
     * the bitmap is printed and swallowed.
     */
    private void showSavedImage() {
        try {
            if (EditSession.finalBitmap != null) {
                nextImageView.setImageBitmap(EditSession.finalBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the storage request code leads to a save. This runs either at once from askPermissions,
     * when everything is already held, or later from the system permission result.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {

        if (requestCode == RuntimePermissionsActivity.STORAGE_REQUEST_CODE) {
            imageSaver.saveImage(sourceBitmap, "1");
        }
    }

    /**
     * Nothing to do on denial; the base class has already shown its settings snackbar before
     * calling this.
     */
    @Override
    public void onPermissionsDenied(int requestCode) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; only the three buttons wired in initViews reach here, and any
        // other id matches no case and does nothing.
        switch (view.getId()) {
            case R.id.btn_save:
                // The Save and Set Wallpaper dialogs are built the same way from
                // native_dialoglayout, differing only in message text and in what the positive
                // button does.
                AlertDialog.Builder saveDialog = new AlertDialog.Builder(FinalActivity.this,
                        R.style.AlertNativeStyle);
                LayoutInflater saveLayoutInflater = LayoutInflater.from(FinalActivity.this);
                View saveView = saveLayoutInflater.inflate(R.layout.native_dialoglayout, null);
                CheckBox chkbox = saveView.findViewById(R.id.chk_deletecreation);
                TextView title = saveView.findViewById(R.id.txt_titleAlert);
                TextView txtmessage = saveView.findViewById(R.id.txt_titleMessage);
                title.setText(R.string.native_confirmationtitle);
                txtmessage.setText(R.string.native_savemessage);
                // The layout's checkbox has no role in this dialog, so it is hidden.
                chkbox.setVisibility(View.GONE);
                // One params object is shared by the title and the message, giving both full
                // width, a left margin of 35 pixels and 2 pixels above and below.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 35;
                params.topMargin = 2;
                params.bottomMargin = 2;
                title.setLayoutParams(params);
                txtmessage.setLayoutParams(params);
                saveDialog.setView(saveView);
                // Not cancelable, so the dialog closes only through its two buttons.
                saveDialog.setCancelable(false);

                saveDialog.setPositiveButton("SAVE",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                // With an ad ready, the permission request is deferred to the
                                // interstitial's onAdClosed; without one it happens now, so the
                                // save path passes through requestSavePermissions either way.
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                } else {
                                    requestSavePermissions();
                                }
                                dialog.dismiss();
                            }
                        });
                saveDialog.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                saveDialog.show();
                break;
            case R.id.btn_share:
                // shareUri was fixed in onCreate, so the shared file is the one written when the
                // screen opened.
                if (shareUri != null){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
                    intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    intent.setType("image/*");
                    startActivity(Intent.createChooser(intent, "Share Image"));
                }else {
                    Toast.makeText(this, "Image Not Found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_setWall:
                AlertDialog.Builder wallpaperDialog = new AlertDialog.Builder(FinalActivity.this,
                        R.style.AlertNativeStyle);
                LayoutInflater layoutInflater2 = LayoutInflater.from(FinalActivity.this);
                View wallpaperView = layoutInflater2.inflate(R.layout.native_dialoglayout, null);
                CheckBox chkbox2 = wallpaperView.findViewById(R.id.chk_deletecreation);
                TextView title2 = wallpaperView.findViewById(R.id.txt_titleAlert);
                TextView txtmessage2 = wallpaperView.findViewById(R.id.txt_titleMessage);
                title2.setText(R.string.native_confirmationtitle);
                txtmessage2.setText(R.string.native_wallpapermessage);
                chkbox2.setVisibility(View.GONE);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.leftMargin = 35;
                params2.topMargin = 2;
                params2.bottomMargin = 2;
                title2.setLayoutParams(params2);
                txtmessage2.setLayoutParams(params2);
                chkbox2.setLayoutParams(params2);
                wallpaperDialog.setView(wallpaperView);
                wallpaperDialog.setCancelable(false);
                wallpaperDialog.setPositiveButton("SET",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                // No permission request precedes this call, unlike Save; any
                                // exception from the saver is printed and the dialog is still
                                // dismissed.
                                try {
                                    imageSaver.saveImage(sourceBitmap, "3");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                wallpaperDialog.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                wallpaperDialog.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window feature and flags are set before super.onCreate and setContentView, because a
        // window feature must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        initViews();
        // The bitmap is captured once here, so later changes to EditSession.finalBitmap do not
        // reach this screen. The share file is written right away so Share works without waiting
        // on a storage permission. With no final bitmap there is nothing to share and shareUri
        // stays null.
        sourceBitmap = EditSession.finalBitmap;
        shareUri = sourceBitmap == null ? null : saveBitmapToUri(sourceBitmap);
        hostActivity = this;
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
        // The ad unit id comes from resources; onAdClosed turns the deferred save into a
        // permission request and then asks for the next ad.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd.setAdUnitId(getString(R.string.INTERSTIAL_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }


                @Override
                public void onAdClosed() {
                    requestSavePermissions();
                    reloadInterstitial(FinalActivity.this);
                }
            });
            loadInterstitial();
        }
        // Built after the ad setup; the wallpaper dialog and onPermissionsGranted both need it,
        // and neither can run before onCreate returns.
        imageSaver = new WallpaperSaver(this, AppConstants.FOLDER_NAME, AppConstants.SHARE_TEXT);
        try {
            showSavedImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when an active network exists and reports connected or connecting;
     * getActiveNetworkInfo returns null when there is no network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Uses the storage request code that onPermissionsGranted checks before saving.
     */
    public void requestSavePermissions() {
        askPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, RuntimePermissionsActivity.STORAGE_REQUEST_CODE);
    }

    /**
     * Writes the bitmap as a PNG into the app's external Pictures directory, named share_image_
     * plus the current time in milliseconds, so each call creates a new file.
     */
    public Uri saveBitmapToUri(Bitmap bitmap) {
        Uri imageUri = null;
        try {
            File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File imageFile = new File(path, "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream stream = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.close();
            // The authority must match a FileProvider declared for the app, otherwise
            // getUriForFile throws IllegalArgumentException.
            imageUri = FileProvider.getUriForFile(this, "run.photo.editor.eyes.provider", imageFile);
        } catch (IOException e) {
            // On an IOException imageUri stays null, which the Share button treats as no image.
            e.printStackTrace();
        }
        return imageUri;
    }
}
