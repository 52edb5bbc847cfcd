/*
 * Builds an edited picture from up to three square photos, each cut to a shape mask and stacked in
 * relativeEdit, plus clip art and text stickers in stickerContainer, with a frame image chosen
 * from a list. A new photo goes through a permission request, then the image picker (request code
 * 100), then a fixed 1:1 cropper, then addShapeView. Tapping a photo sets item_update and
 * selectedViewId. Shape and effect choices use these to find the matching ShapeItem in the static
 * EditSession.shapeItems list and repaint that photo's background. Confirming renders both
 * containers into EditSession.finalBitmap and opens FinalActivity, after an interstitial ad when
 * one is loaded.
 */
package run.photo.editor.eyes.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;

import java.io.File;
import java.util.ArrayList;

import run.photo.editor.eyes.ImagePicker.model.Image;
import androidx.appcompat.app.AlertDialog;
import run.photo.editor.eyes.MitUtils.AppConstants;
import run.photo.editor.eyes.MitUtils.BitmapDecoder;
import androidx.core.content.ContextCompat;
import run.photo.editor.eyes.MitUtils.EditSession;
import run.photo.editor.eyes.MitUtils.EffectConstants;
import run.photo.editor.eyes.MitUtils.EffectProcessor;
import com.bumptech.glide.Glide;
import run.photo.editor.eyes.MitUtils.ImagePickerBuilder;
import run.photo.editor.eyes.MitUtils.PathResolver;
import run.photo.editor.eyes.MitUtils.ShapeItem;
import run.photo.editor.eyes.MitUtils.ToastHelper;
import run.photo.editor.eyes.R;
import run.photo.editor.eyes.ShapeUtils.ShapeView;
import run.photo.editor.eyes.StickUtils.ClipArt;
import run.photo.editor.eyes.StickUtils.StickerTextView;
import run.photo.editor.eyes.StickUtils.StickerView;
import run.photo.editor.eyes.crop.CropImage;
import run.photo.editor.eyes.crop.CropImageView;

/**
 * Every navigation button, back button and the editing area share one onClick, because bindViews
 * registers this activity as their listener.
 */
public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener {
    public LinearLayout effectNavButton;
    /**
     * Adapter for the effect list, built in initEffectProcessor and set on effectRecycler by
     * loadSourceImage.
     */
    public EffectProcessor effectProcessor;
    public RecyclerView effectRecycler;
    /**
     * Mutable ARGB_8888 working copy that an effect is drawn into. Before each effect it is copied
     * again from image_bitmap, so effects do not pile up on one another.
     */
    public Bitmap effectBitmap;
    public FrameAdapter frameAdapter;
    public ImageView frameBackButton;
    public ImageView frameImage;
    public LinearLayout frameLayout;
    public LinearLayout frameNavButton;
    public RecyclerView frameRecycler;
    /**
     * Always created, but given an ad unit and loaded only when R.bool.isAdVisible is true. The
     * confirm dialog falls back to starting FinalActivity directly when no ad is loaded.
     */
    public InterstitialAd interstitialAd;
    public ImageView shapeBackButton;
    public LinearLayout shapeLayout;
    public LinearLayout shapeNavButton;
    public LinearLayout shapeOpacityLayout;
    public RecyclerView shapeRecycler;
    public ShapeView shapeView;
    /**
     * Parsed from the "FINAL_URI" string extra in onCreate and loaded as the first photo.
     */
    public Uri sourceUri;
    /**
     * Parent of the ClipArt and StickerTextView items, which hideClipArtControls and
     * hideStickerControls scan.
     */
    public RelativeLayout stickerContainer;
    public LinearLayout stickerNavButton;
    public LinearLayout navigationMenu;
    public LinearLayout effectLayout;
    public LinearLayout confirmNavButton;
    public LinearLayout textNavButton;
    public SeekBar opacitySeekBar;
    public LinearLayout addNavButton;
    /**
     * Parent of the ShapeView photos. Several handlers refuse to work while it has exactly one
     * child.
     */
    public RelativeLayout relativeEdit;

    /**
     * Most recently added clip art; each one also stays a child of stickerContainer.
     */
    public ClipArt clipArt;
    /**
     * Passed to the picker and replaced by the list it returns; only its first image is cropped.
     */
    public ArrayList<Image> selectedImages = new ArrayList<>();


    /**
     * Next id for clip art, post-incremented so ids run 0, 1, 2, and so on.
     */
    public int clipArtCount = 0;
    public int defaultFrameIndex = 0;
    /**
     * Last position reported by the effect processor's progress listener.
     */
    public int progress;
    public ShapeAdapter shapeAdapter;
    /**
     * Scratch reference to the masked result in the effect handler, dropped once the view holds
     * it.
     */
    public Bitmap bitmap;
    /**
     * Unmasked source for the next effect: set to a new photo by addShapeView and to the tapped
     * photo's original bitmap by its click listener.
     */
    public Bitmap image_bitmap;
    /**
     * Shape mask scaled to the last image size in createMaskedBitmap.
     */
    public Bitmap maskBitmap;
    /**
     * Mask index given to each newly added photo; nothing here changes it, so new photos use mask
     * 0.
     */
    public int shape_position = 0;

    /**
     * Source of ShapeView ids, pre-incremented so the first photo gets 1 and no photo gets 0 or
     * -1.
     */
    public int shapeCount = 0;
    public Activity instance;
    public boolean isShape = false;
    public boolean isLayer = false;
    public boolean isText = false;
    public StickerTextView textSticker;
    /**
     * Next id for text stickers, post-incremented from 0.
     */
    public int textCount = 0;
    /**
     * Id of the tapped ShapeView; -1, set by a tap on the bare editing area, means no photo is
     * selected.
     */
    public int selectedViewId = 0;
    /**
     * Mask index of the tapped photo, reset to 0 when a photo is added or the activity is
     * destroyed.
     */
    public int shapeSelectedTag = 0;
    /**
     * True only after a ShapeView tap; adding items or tapping the area, a sticker or clip art
     * clears it. The shape and effect panels need it true.
     */
    public boolean item_update;

    // Hides the controls of every added item once any shape, clip art or text exists.
    private void hideAllControls() {
        // These flags are only ever set to true, so after the first item is added every call hides
        // all three kinds of controls.
        if (isText || isShape || isLayer) {
            hideShapeControls();
            hideClipArtControls();
            hideStickerControls();
        }
    }

    /**
     * Called at creation and again from onAdClosed, so a fresh ad can be ready for the next
     * confirm.
     */
    private void requestInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build());
    }

    /**
     * Must run after setContentView, because every field here comes from the inflated
     * activity_edit layout.
     */
    private void bindViews() {
        frameImage = this.findViewById(R.id.imageFrame);
        relativeEdit = this.findViewById(R.id.relative_edit);
        stickerContainer = this.findViewById(R.id.relative_stickerview);
        frameRecycler = this.findViewById(R.id.recyclerViewFrame);
        shapeRecycler = this.findViewById(R.id.recyclerViewShape);
        effectRecycler = this.findViewById(R.id.recyclerViewEffect);


        navigationMenu = this.findViewById(R.id.layout_navigation_menu);
        shapeLayout = this.findViewById(R.id.layout_shape);
        frameLayout = this.findViewById(R.id.layout_frame);
        effectLayout = this.findViewById(R.id.layout_effect);

        shapeOpacityLayout = this.findViewById(R.id.layout_opacity_shape);

        addNavButton = this.findViewById(R.id.btn_addNAVMENU);
        shapeNavButton = this.findViewById(R.id.btn_shapeNAVMENU);
        frameNavButton = this.findViewById(R.id.btn_frameNAVMENU);
        effectNavButton = this.findViewById(R.id.btn_effectNAVMENU);
        stickerNavButton = this.findViewById(R.id.btn_stickerNAVMENU);
        textNavButton = this.findViewById(R.id.btn_textNAVMENU);
        confirmNavButton = this.findViewById(R.id.btn_confirmNAVMENU);

        shapeBackButton = this.findViewById(R.id.btn_back_shape);
        frameBackButton = this.findViewById(R.id.btn_back_frame);
        effectBackButton = this.findViewById(R.id.btn_back_effect);

        opacitySeekBar = this.findViewById(R.id.seekbar_opacity_shape);

        addNavButton.setOnClickListener(this);
        shapeNavButton.setOnClickListener(this);
        frameNavButton.setOnClickListener(this);
        effectNavButton.setOnClickListener(this);
        stickerNavButton.setOnClickListener(this);
        textNavButton.setOnClickListener(this);
        confirmNavButton.setOnClickListener(this);

        shapeBackButton.setOnClickListener(this);
        frameBackButton.setOnClickListener(this);
        effectBackButton.setOnClickListener(this);

        // A tap on relativeEdit outside a photo reaches the relative_edit case and deselects. Taps
        // on navigationMenu, shapeLayout and frameLayout fall to the default case and do nothing.
        navigationMenu.setOnClickListener(this);
        shapeLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        relativeEdit.setOnClickListener(this);

    }

    /**
     * A refusal does nothing, so no picker opens and no photo is added.
     */
    @Override
    public void onPermissionsDenied(int requestCode) {
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only the grant asked for in requestStoragePermissions opens the picker, in single-image
        // mode, returning with request code 100.
        if (requestCode == RuntimePermissionsActivity.STORAGE_REQUEST_CODE) {
            // The chosen image comes back to onActivityResult in the "ImagePickerImages" extra.
            ImagePickerBuilder.with(this).setFolderMode(true).setCameraOnly(false).setFolderTitle("Album").setMultipleMode(false).setSelectedImages(selectedImages).setMaxSize(10).setToolbarColor("#26a69a").setBackgroundColor("#ffffff").setAlwaysShowDoneButton(true).setRequestCode(100).setKeepScreenOn(true).start();
        }
    }

    public ImageView effectBackButton;

    /**
     * Written by a photo tap (its view id) and by a tap on the editing area (-1).
     */
    public void setSelectedViewId(int viewId) {
        selectedViewId = viewId;
    }

    /**
     * Routes results by request code: 100 is the picker, which leads to cropping; 2 is text from
     * AddtextActivity; 3 is a sticker from SmileyActivity; CropImage.REQUEST_CODE is the cropped
     * photo, which is added as a shape.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            selectedImages = data.getParcelableArrayListExtra("ImagePickerImages");
            // Only one image is read, matching the picker's single-image mode.
            Image image = selectedImages.get(0);
            // Cropping to a square first means the mask, scaled to the image size in
            // createMaskedBitmap, keeps its proportions.
            cropImage(Uri.fromFile(new File(image.getPath())));
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Each missing extra falls back to 0 or false, so typeface, pattern and shader
                // default to index 0.
                addStickerText(data.getStringExtra("TEXT"), data.getIntExtra("TEXT_COLOR", 0), data.getIntExtra("TEXT_TYPEFACE_POS", 0), data.getIntExtra("TEXT_PATTERN_POS", 0), data.getBooleanExtra("TEXT_PATTERN_ENABLED", false), data.getIntExtra("TEXT_SHADER_POS", 0), data.getBooleanExtra("TEXT_SHADER_ENABLED", false));
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // The category name and index choose a drawable in addSmileyFromCategory.
                addSmileyFromCategory(data.getStringExtra("CATAGORY_NAME"), data.getIntExtra("SELECT_SMILEY_POSITION", 0));
            }
        }

        if (requestCode == CropImage.REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri uri = result.getUri();
                    // The crop output's path is resolved and decoded like the opening image; any
                    // failure is logged and no photo is added.
                    Bitmap bitmap = BitmapDecoder.decode(Uri.parse(PathResolver.resolvePath(this.getApplicationContext(), uri.getPath())));
                    addShapeView(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.RESULT_ERROR) {
                // A cancelled crop matches neither branch and is ignored.
                Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        LinearLayout.LayoutParams params;
        switch (v.getId()) {

            // Adding a photo first drops the current selection.
            case R.id.btn_addNAVMENU:
                item_update = false;


                this.shapeSelectedTag = 0;
                // The limit counts every photo in the session, the opening one included, so two
                // more can be added to it.
                if (EditSession.shapeItems.size() == 3) {
                    ToastHelper.show(getApplicationContext(), "Sorry, you can't add more than 3 photos");
                    return;
                }
                // The picker opens from onPermissionsGranted once storage access is granted.
                this.requestStoragePermissions();
                return;
            // Each back button resets its list to the first item, hides its panel and shows the
            // main menu again.
            case R.id.btn_back_effect:
                this.effectRecycler.scrollToPosition(0);
                this.effectLayout.setVisibility(View.GONE);
                this.navigationMenu.setVisibility(View.VISIBLE);
                return;
            case R.id.btn_back_frame:
                this.frameRecycler.scrollToPosition(0);
                this.frameLayout.setVisibility(View.GONE);
                this.navigationMenu.setVisibility(View.VISIBLE);
                return;
            case R.id.btn_back_shape:
                this.shapeRecycler.scrollToPosition(0);
                this.shapeLayout.setVisibility(View.GONE);
                this.navigationMenu.setVisibility(View.VISIBLE);
                return;
            // The dialog can't be cancelled by tapping outside, so only YES or CANCEL closes it.
            case R.id.btn_confirmNAVMENU:
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                    LayoutInflater li = LayoutInflater.from(this);
                    View customView = li.inflate(R.layout.native_dialoglayout, null);

                    TextView textView = customView.findViewById(R.id.txt_titleAlert);
                    TextView txt_titleMessage = customView.findViewById(R.id.txt_titleMessage);
                    textView.setText(R.string.native_confirmationtitle);
                    txt_titleMessage.setText(R.string.native_confirmmessage);


                    // One params object, with a 35-pixel left margin, is shared by the title and
                    // message views.
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = 35;
                    params.topMargin = 2;
                    params.bottomMargin = 2;
                    textView.setLayoutParams(params);
                    txt_titleMessage.setLayoutParams(params);

                    alertDialogBuilder.setView(customView);
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("YES",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Every kind of control is hidden before
                                            // EditSession.createBitmap captures relativeEdit and
                                            // stickerContainer.
                                            EditActivity.this.hideShapeControls();
                                            EditActivity.this.hideStickerControls();
                                            EditActivity.this.hideClipArtControls();

                                            EditSession.finalBitmap = EditSession.createBitmap(EditActivity.this.relativeEdit, EditActivity.this.stickerContainer);
                                            // With an ad loaded, FinalActivity is started from the
                                            // ad's onAdClosed instead of here, so it opens only
                                            // once.
                                            if (EditActivity.this.interstitialAd.isLoaded()) {
                                                EditActivity.this.interstitialAd.show();
                                            } else {
                                                Intent finalActivityIntent = new Intent(EditActivity.this, FinalActivity.class);
                                                EditActivity.this.startActivity(finalActivityIntent);
                                            }
                                            dialog.dismiss();
                                        }
                                    }
                            )
                            .setNegativeButton("CANCEL",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }
                            );
                    alertDialogBuilder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case R.id.btn_effectNAVMENU:
                // Same three-step guard as the shape panel and the effect list: one child in
                // relativeEdit is refused, then a photo must have been tapped.
                if (this.relativeEdit.getChildCount() == 1) {
                    Toast.makeText(this.getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!this.item_update) {
                    Toast.makeText(this.getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    this.navigationMenu.setVisibility(View.GONE);
                    this.effectLayout.setVisibility(View.VISIBLE);
                    return;
                }

            // Frames apply to the whole picture, so this panel needs no photo to be selected.
            case R.id.btn_frameNAVMENU:
                this.navigationMenu.setVisibility(View.GONE);
                this.frameLayout.setVisibility(View.VISIBLE);
                return;

            case R.id.btn_shapeNAVMENU:
                if (this.relativeEdit.getChildCount() == 1) {
                    Toast.makeText(this.getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!this.item_update) {
                    Toast.makeText(this.getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    this.navigationMenu.setVisibility(View.GONE);
                    this.shapeLayout.setVisibility(View.VISIBLE);
                    return;
                }

            // The chosen sticker returns under request code 3.
            case R.id.btn_stickerNAVMENU:
                startActivityForResult(new Intent(getApplicationContext(), SmileyActivity.class), 3);
                return;
            // Controls are hidden before the text editor opens; its result returns under request
            // code 2.
            case R.id.btn_textNAVMENU:
                hideShapeControls();
                hideClipArtControls();
                hideStickerControls();
                startActivityForResult(new Intent(getApplicationContext(), AddtextActivity.class), 2);
                return;
            case R.id.relative_edit:
                // Tapping empty editing area closes the opacity bar and brings the menu back,
                // unless the shape or frame panel is open.
                this.shapeOpacityLayout.setVisibility(View.GONE);
                if (!(this.shapeLayout.getVisibility() == View.VISIBLE || this.frameLayout.getVisibility() == View.VISIBLE)) {
                    this.navigationMenu.setVisibility(View.VISIBLE);
                } else {
                    this.navigationMenu.setVisibility(View.GONE);
                }
                this.item_update = false;
                hideAllControls();
                // -1 tells the shape and effect handlers that no photo is selected.
                this.setSelectedViewId(-1);
                return;
            case R.id.relative_stickerview:
                hideClipArtControls();
                return;
            default:
                return;
        }
    }

    /**
     * Order matters: views are bound before the ad and image setup use them, and loadSourceImage
     * fills the lists before their horizontal layout managers are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_edit);
        this.bindViews();

        this.instance = this;
        this.interstitialAd = new InterstitialAd(instance);
        // When ads are off, no unit id or listener is set and nothing is loaded.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            this.interstitialAd.setAdUnitId(this.getString(R.string.INTERSTIAL_ID));
            this.interstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                }

                // Closing the ad is what moves on to FinalActivity; a new ad is then requested for
                // later use.
                public void onAdClosed() {
                    Intent finalactivityIntent = new Intent(EditActivity.this, FinalActivity.class);
                    EditActivity.this.startActivity(finalactivityIntent);

                    EditActivity.this.requestInterstitialAd();
                }
            });
            this.requestInterstitialAd();
        }
        try {
            Intent intent = this.getIntent();
            if (intent != null) {
                // Any exception while reading the extra or loading the image is logged, and the
                // editor opens without that photo.
                this.sourceUri = Uri.parse(this.getIntent().getStringExtra("FINAL_URI"));
                this.loadSourceImage(this.sourceUri);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        this.shapeRecycler.setLayoutManager(shapeLayoutManager);
        this.frameRecycler.setLayoutManager(frameLayoutManager);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecycler.setLayoutManager(layoutManager);
    }

    /**
     * EditSession.shapeItems is static and outlives this activity, so it is emptied here so the
     * next session starts with no photos and a fresh limit count.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EditSession.shapeItems.size() != 0) {
            EditSession.shapeItems.clear();
            this.image_bitmap = null;
            this.effectBitmap = null;
            this.item_update = false;
            this.shapeSelectedTag = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            this.frameAdapter = new FrameAdapter(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for both read and write storage access under STORAGE_REQUEST_CODE; the answer arrives
     * in onPermissionsGranted or onPermissionsDenied.
     */
    @Override
    public void requestStoragePermissions() {
        askPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RuntimePermissionsActivity.STORAGE_REQUEST_CODE);
    }

    /**
     * Children that are not ShapeView are skipped.
     */
    public void hideShapeControls() {
        for (int i = 0; i < this.relativeEdit.getChildCount(); i++) {
            if (this.relativeEdit.getChildAt(i) instanceof ShapeView) {
                ((ShapeView) this.relativeEdit.getChildAt(i)).hideControls();
            }
        }
    }

    /**
     * Only ClipArt children are touched; text stickers are handled by hideStickerControls.
     */
    public void hideClipArtControls() {
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            if (this.stickerContainer.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) this.stickerContainer.getChildAt(i)).hideControls();
            }
        }
    }

    /**
     * Exceptions are logged so the other hide calls in hideAllControls still run.
     */
    public void hideStickerControls() {
        try {
            for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
                if (this.stickerContainer.getChildAt(i) instanceof StickerView) {
                    ((StickerView) this.stickerContainer.getChildAt(i)).setControlItemsHidden();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public int getSelectedViewId() {
        return this.selectedViewId;
    }

    /**
     * Does nothing unless image_bitmap is set, so loadSourceImage calls it only after addShapeView
     * has stored the opening photo.
     */
    public void initEffectProcessor() {
        try {
            if (image_bitmap != null) {
                if (effectBitmap == null) {
                    // The copy is made once here; the effect handler copies again before each
                    // effect.
                    effectBitmap = image_bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                if (EffectFragment.z == null) {
                    EffectFragment.e();
                }
                this.effectProcessor = new EffectProcessor(EffectConstants.effects, new EffectProcessor.EffectApplyListener() {
                    @Override
                    public void onEffectSelected(int position) {
                        // The effect handler repeats the panel's guards, because taps elsewhere
                        // can clear item_update while the effect list stays visible.
                        int selected_id = EditActivity.this.getSelectedViewId();
                        if (EditActivity.this.relativeEdit.getChildCount() == 1) {
                            Toast.makeText(EditActivity.this.getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (!EditActivity.this.item_update) {
                            Toast.makeText(EditActivity.this.getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            if (selected_id != -1) {
                                // Finds the selected photo by view id; ids are unique because
                                // shapeCount only grows.
                                for (int i = 0; i < EditSession.shapeItems.size(); i++) {
                                    if (EditSession.shapeItems.get(i).getId() == selected_id) {
                                        ShapeItem shapeItem = EditSession.shapeItems.get(i);
                                        if (EditActivity.this.effectBitmap != null) {
                                            // image_bitmap holds the tapped photo's original, so
                                            // each effect starts from unedited pixels: choosing
                                            // effect 3 and then effect 5 leaves only effect 5.
                                            EditActivity.this.effectBitmap = EditActivity.this.image_bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                        }
                                        // Positions above 33 skip the call, and the photo is shown
                                        // with the plain copy.
                                        if (position <= 33) {
                                            EffectFragment.a(position, EditActivity.this.effectBitmap);
                                        }

                                        // Storing the result as the item's working bitmap lets a
                                        // later shape change in ShapeAdapter mask the photo with
                                        // its effect kept.
                                        EditSession.shapeItems.get(i).setBitmap(EditActivity.this.effectBitmap);
                                        // The effected image is cut with the photo's current mask
                                        // index.
                                        EditActivity.this.bitmap = EditActivity.this.createMaskedBitmap(shapeItem.getShapeIndex(), shapeItem.getBitmap());


                                        BitmapDrawable drawable = new BitmapDrawable(EditActivity.this.getResources(), EditActivity.this.bitmap);
                                        ImageView view = shapeItem.getImageView();
                                        view.setBackground(null);
                                        view.setBackground(drawable);
                                        // The new background takes the opacity bar's current
                                        // value, so the chosen opacity survives the effect.
                                        view.getBackground().setAlpha(EditActivity.this.opacitySeekBar.getProgress());
                                        view.invalidate();
                                        // The view's drawable now holds the result, so the scratch
                                        // references are dropped.
                                        if (EditActivity.this.bitmap != null) {
                                            EditActivity.this.bitmap = null;
                                            EditActivity.this.maskedBitmap = null;
                                            EditActivity.this.maskBitmap = null;
                                        }

                                    }
                                }

                            }
                        }
                    }
                }, R.color.colorWhite, R.color.colorWhite, 100, false);

                this.effectProcessor.setProgressListener(new EffectProcessor.ProgressListener() {
                    @Override
                    public void onProgressChanged(int position) {
                        EditActivity.this.progress = position;
                    }
                });
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Output of createMaskedBitmap; callers clear this reference once the result is shown.
     */
    public Bitmap maskedBitmap;

    // Cuts the bitmap to the shape mask at the given index.
    private Bitmap createMaskedBitmap(int mask, Bitmap image_bitmap) {
        // With a null input nothing is drawn, and the current maskedBitmap field is returned as it
        // is.
        if (image_bitmap != null) {
            try {
                int width = image_bitmap.getWidth();
                int height = image_bitmap.getHeight();
                this.maskedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The mask is scaled to the image size so the two line up pixel for pixel; a
                // 1080x1080 crop gets a 1080x1080 mask.
                this.maskBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), AppConstants.shapeMasks[mask]), width, height, true);
                Canvas myCanvas = new Canvas(this.maskedBitmap);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // With DST_IN, the photo drawn first is kept only where the mask drawn second has
                // alpha, scaled by that alpha. Transparent mask areas become transparent, and
                // reversing the draw order would keep the mask instead of the photo.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                myCanvas.drawBitmap(image_bitmap, 0.0f, 0.0f, null);
                myCanvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, paint);
                paint.setXfermode(null);
                paint.setStyle(Paint.Style.STROKE);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return this.maskedBitmap;
    }

    /**
     * A fixed 1:1 crop that can't be resized; the result returns under CropImage.REQUEST_CODE.
     */
    public void cropImage(Uri source) {
        CropImage.activity(source).setGuidelines(CropImageView.Guidelines.ON).setResizable(false).setFixAspectRatio(true).setAspectRatio(1, 1).start(this);
    }

    /**
     * The frame list's position n shows AppConstants.frames[n] here, so frames must be at least as
     * long as frameThumbnails.
     */
    private void setFrameImage(int position) {
        this.frameImage.setImageResource(AppConstants.frames[position]);
    }

    /**
     * The opening photo is added before initEffectProcessor, which needs image_bitmap set by
     * addShapeView.
     */
    public void loadSourceImage(Uri imageUri) {
        Bitmap bitmap = BitmapDecoder.decode(Uri.parse(PathResolver.resolvePath(getApplicationContext(), imageUri.getPath())));
        this.setFrameImage(defaultFrameIndex);
        this.addShapeView(bitmap);
        this.frameAdapter = new FrameAdapter(this);
        this.frameRecycler.setAdapter(this.frameAdapter);
        // The shape list gets an adapter only when there is at least one mask.
        if (AppConstants.shapeMasks.length > 0) {
            shapeAdapter = new ShapeAdapter(getApplicationContext(), AppConstants.shapeMasks);
            shapeRecycler.setAdapter(shapeAdapter);
        }
        initEffectProcessor();
        effectRecycler.setAdapter(effectProcessor);
    }

    public int selectedFramePosition = 0;

    /**
     * Masks the photo, wraps it in a ShapeView with the next id, records it in
     * EditSession.shapeItems and installs the tap handler that selects it.
     */
    private void addShapeView(Bitmap bitmap) {
        hideShapeControls();
        try {
            if (this.relativeEdit.getChildCount() != 0) {
                hideShapeControls();
            }


            this.image_bitmap = bitmap;

            // New photos always start with mask shape_position.
            Bitmap pixel = this.createMaskedBitmap(this.shape_position, bitmap);

            this.shapeView = new ShapeView(
                    this.getApplicationContext(),
                    pixel,
                    this.opacitySeekBar,
                    this.shapeOpacityLayout,
                    this.navigationMenu,
                    this.shapeLayout,
                    this.frameLayout,
                    this.effectLayout
            );
            this.relativeEdit.addView(this.shapeView);

            // The view id and the ShapeItem id match, which is how tap, shape and effect handlers
            // find the item.
            this.shapeCount = this.shapeCount + 1;
            this.shapeView.setId(this.shapeCount);

            // The original, the masked result and the working bitmap start as this same photo.
            // Effects later replace only the working bitmap, while taps read the original.
            ShapeItem item = new ShapeItem();
            item.setImageView(this.shapeView.getImageView());
            item.setId(this.shapeCount);
            item.setOriginalBitmap(bitmap);

            item.setMaskedBitmap(pixel);
            item.setShapeIndex(this.shape_position);
            item.setBitmap(this.image_bitmap);

            // This shared list is what the three-photo limit and onDestroy act on.
            EditSession.shapeItems.add(item);


            this.isShape = true;
            hideAllControls();


            // Tapping a photo selects it: item_update becomes true, its id is stored, and its
            // original bitmap and mask index become current.
            this.shapeView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    EditActivity.this.item_update = true;
                    EditActivity.this.hideAllControls();
                    if (EditActivity.this.shapeOpacityLayout.getVisibility() == View.VISIBLE) {
                        EditActivity.this.shapeOpacityLayout.setVisibility(View.GONE);
                        EditActivity.this.navigationMenu.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < EditSession.shapeItems.size(); i++) {
                        if (EditSession.shapeItems.get(i).getId() == v.getId()) {
                            int selectedId = v.getId();
                            EditActivity.this.setSelectedViewId(selectedId);
                            ShapeItem shapeItem = EditSession.shapeItems.get(i);
                            EditActivity.this.image_bitmap = shapeItem.getOriginalBitmap();
                            EditActivity.this.shapeSelectedTag = shapeItem.getShapeIndex();
                        }
                    }
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The category name from SmileyActivity, "1" to "8", picks a drawable array and the position
     * indexes it. Any exception is logged and no clip art is added.
     */
    private void addSmileyFromCategory(String selectedName, int selectedPosition) {
        try {
            Integer drawableId;
            if (selectedName.equalsIgnoreCase("1")) {
                drawableId = AppConstants.smileyCategory1[selectedPosition];
            } else if (selectedName.equalsIgnoreCase("2")) {
                drawableId = AppConstants.smileyCategory2[selectedPosition];
            } else if (selectedName.equalsIgnoreCase("3")) {
                drawableId = AppConstants.smileyCategory3[selectedPosition];
            } else if (selectedName.equalsIgnoreCase("4")) {
                drawableId = AppConstants.smileyCategory4[selectedPosition];
            } else if (selectedName.equalsIgnoreCase("5")) {
                drawableId = AppConstants.smileyCategory5[selectedPosition];
            } else if (selectedName.equalsIgnoreCase("6")) {
                drawableId = AppConstants.smileyCategory6[selectedPosition];
            } else if (selectedName.equalsIgnoreCase("7")) {
                drawableId = AppConstants.smileyCategory7[selectedPosition];
            } else {
                drawableId = selectedName.equalsIgnoreCase("8") ? AppConstants.smileyCategory8[selectedPosition] : null;
            }
            this.addClipArt(ContextCompat.getDrawable(getApplicationContext(), drawableId));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Adds a text sticker centered in a 400x250 box over the editing area, in the font
     * EditSession.styleFiles[typefacePosition] from the assets "style/" folder. Text stickers are
     * not shapes, so they clear item_update.
     */
    private void addStickerText(String text, int color, int typefacePosition, int patternPosition, boolean patternEnabled, int shaderPosition, boolean shaderEnabled) {
        try {
            this.textSticker = new StickerTextView(this, this.opacitySeekBar, this.shapeOpacityLayout, this.navigationMenu, this.shapeLayout, this.frameLayout, this.effectLayout);
            this.textSticker.settext(text);
            this.textSticker.settextcolor(color);
            this.textSticker.settypeface(Typeface.createFromAsset(getAssets(), "style/" + EditSession.styleFiles[typefacePosition]));
            this.textSticker.setshader(patternPosition, patternEnabled);
            this.textSticker.setColorCombinationShaderAddText(shaderPosition, shaderEnabled);
            // The box is 400 by 250 pixels, centred in stickerContainer.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(400, 250);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.stickerContainer.addView(this.textSticker, layoutParams);
            // Text ids count up from 0 on their own counter.
            this.textSticker.setId(this.textCount++);
            this.isText = true;
            this.item_update = false;
            hideAllControls();
            // Tapping a text sticker drops any photo selection and closes the opacity bar.
            this.textSticker.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    EditActivity.this.item_update = false;
                    if (EditActivity.this.shapeOpacityLayout.getVisibility() == View.VISIBLE) {
                        EditActivity.this.shapeOpacityLayout.setVisibility(View.GONE);
                        EditActivity.this.navigationMenu.setVisibility(View.VISIBLE);
                    }
                    EditActivity.this.hideAllControls();
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Adds the drawable as a ClipArt with addView's default layout parameters. A tap on it
     * deselects any photo, like a text sticker does.
     */
    private void addClipArt(Drawable d) {
        try {
            this.clipArt = new ClipArt(this, d, this.opacitySeekBar, this.navigationMenu, this.shapeOpacityLayout, this.shapeLayout, this.frameLayout, this.effectLayout);
            this.stickerContainer.addView(this.clipArt);
            this.item_update = false;
            this.isLayer = true;
            // Clip art ids count up from 0 on their own counter.
            this.clipArt.setId(this.clipArtCount++);
            hideAllControls();
            this.clipArt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    EditActivity.this.item_update = false;
                    if (EditActivity.this.shapeOpacityLayout.getVisibility() == View.VISIBLE) {
                        EditActivity.this.shapeOpacityLayout.setVisibility(View.GONE);
                        EditActivity.this.navigationMenu.setVisibility(View.VISIBLE);
                    }
                    EditActivity.this.hideAllControls();
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The item count comes from the masks array, while thumbnails are read from
     * AppConstants.shapeThumbnails at the same position, so that array must be at least as long.
     */
    public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {
        public Context context;
        public Integer[] shapeResources;

        public ShapeAdapter(Context context, Integer[] shapeResources) {
            this.context = context;
            this.shapeResources = shapeResources;
        }

        /**
         * Loads each thumbnail with Glide and installs a click handler that reshapes the selected
         * photo.
         */
        @Override
        public void onBindViewHolder(ShapeViewHolder holder, int position) {
            Glide.with(this.context).load(AppConstants.shapeThumbnails[position]).into(holder.shapeImageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        int selected_id = EditActivity.this.getSelectedViewId();
                        if (EditActivity.this.relativeEdit.getChildCount() == 1) {
                            Toast.makeText(EditActivity.this.getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (!EditActivity.this.item_update) {
                            Toast.makeText(EditActivity.this.getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (selected_id != -1) {
                            for (int i = 0; i < EditSession.shapeItems.size(); i++) {
                                if (EditSession.shapeItems.get(i).getId() == selected_id) {

                                    ShapeItem shapeItem = EditSession.shapeItems.get(i);
                                    // The tapped position becomes the photo's mask index, read at
                                    // click time from the holder, so position n uses
                                    // AppConstants.shapeMasks[n].
                                    EditSession.shapeItems.get(i).setShapeIndex(holder.getAdapterPosition());
                                    // The working bitmap is masked, so an effect applied earlier
                                    // stays on the reshaped photo.
                                    Bitmap bitmap = EditActivity.this.createMaskedBitmap(shapeItem.getShapeIndex(), shapeItem.getBitmap());


                                    ImageView view = shapeItem.getImageView();
                                    view.setBackground(null);
                                    view.setBackground(new BitmapDrawable(EditActivity.this.getResources(), bitmap));
                                    // The new background keeps the opacity bar's current alpha.
                                    view.getBackground().setAlpha(EditActivity.this.opacitySeekBar.getProgress());
                                    // The view now holds the result, so the scratch bitmaps are
                                    // dropped.
                                    if (EditActivity.this.maskedBitmap != null) {
                                        EditActivity.this.maskedBitmap = null;
                                        EditActivity.this.maskBitmap = null;
                                    }
                                }
                            }
                        }
                    } catch (OutOfMemoryError e2) {
                        e2.printStackTrace();
                    }
                }
            });
        }

        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_shape_row, parent, false);
            return new ShapeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.shapeResources.length;
        }

        public class ShapeViewHolder extends RecyclerView.ViewHolder {
            public ImageView shapeImageView;

            public ShapeViewHolder(View view) {
                super(view);
                shapeImageView = view.findViewById(R.id.gallery_shape_imageview);
            }
        }
    }

    /**
     * Lists frame thumbnails; a click records the position in selectedFramePosition and shows the
     * matching full frame through setFrameImage.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        public Context context;

        public FrameAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            holder.frameImageView.setImageResource(AppConstants.frameThumbnails[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The position bound with this row is stored and shown in one step.
                    EditActivity.this.setFrameImage((EditActivity.this.selectedFramePosition = position));
                }
            });
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_frame_row, viewGroup, false);
            return new FrameViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The list length follows frameThumbnails, and setFrameImage indexes frames with the
            // same positions.
            return AppConstants.frameThumbnails.length;
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            public ImageView frameImageView;

            public FrameViewHolder(View view) {
                super(view);
                this.frameImageView = view.findViewById(R.id.gallery_frame_imageview);
            }
        }
    }
}
