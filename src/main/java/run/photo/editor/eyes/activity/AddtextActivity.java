/*
 * Lets the user set up a piece of text, then returns the choices to the activity that started it.
 * The text can have a font, a solid color, a vertical color gradient or a tiled bitmap pattern,
 * and the user sees it in a live preview TextView. onCreate binds the layout's views and builds
 * the scrollable strips of fonts, solid color swatches and pattern thumbnails. The pattern list
 * lives in the static EditSession.patterns and is filled only while it is empty. Click handlers
 * update the preview and a small set of fields: text color, font index, pattern index and flag,
 * gradient index and flag. The Done button copies those fields into the result Intent.
 */
package run.photo.editor.eyes.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import run.photo.editor.eyes.R;
import run.photo.editor.eyes.MitUtils.PatternItem;
import androidx.appcompat.app.AlertDialog;
import run.photo.editor.eyes.MitUtils.GradientColors;
import run.photo.editor.eyes.MitUtils.EditSession;

/**
 * Acts as the click listener for every button inflated from the layout. The font, color and
 * pattern views built in code get their own anonymous listeners instead.
 */
public class AddtextActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Text that a pattern tap writes back into the preview. It starts as "hello" and is replaced
     * whenever the add-text dialog accepts a non-empty entry.
     */
    public String defaultText = "hello";
    public EditText textInput;
    /**
     * Last solid color applied, returned as TEXT_COLOR. It stays 0 until a swatch is tapped, and
     * it is not changed when a gradient or pattern is chosen.
     */
    public int textColor;
    /**
     * Index into EditSession.styleFiles of the chosen font. The default 0 matches the font
     * onCreate puts on the preview.
     */
    public int typefaceIndex;

    public ImageView addNewTextButton;
    public ImageView styleButton;
    public ImageView colorButton;
    public ImageView patternButton;

    public HorizontalScrollView styleScroll;
    public HorizontalScrollView colorScroll;
    public HorizontalScrollView patternScroll;

    public LinearLayout colorPalette;
    public LinearLayout multiColorPalette;
    public ImageView backColorPaletteButton;
    public ImageView backMultiColorPaletteButton;
    public ImageView multiColorSelectButton;

    /**
     * Live preview. Its Paint carries any gradient or pattern shader, and its text is what Done
     * returns.
     */
    public TextView previewText;

    // pattern & shader
    public boolean shaderEnabled = false;
    /**
     * At most one of patternEnabled and shaderEnabled is set after any handler runs. A pattern tap
     * clears shaderEnabled, applyGradient clears patternEnabled, and setSolidColor clears both.
     */
    public boolean patternEnabled = false;
    /**
     * Position in EditSession.patterns of the last tapped pattern. It is meaningful only while
     * patternEnabled is true, and it keeps its old value after a color or gradient is chosen.
     */
    public int patternIndex;
    /**
     * Gradient number from 0 to 13, using the same order as the if-chain in applyGradient. Like
     * patternIndex, it is kept after the flag is cleared.
     */
    public int shaderIndex = 0;

    // buttons
    public ImageView backButton;
    public ImageView doneButton;

    public ImageView rainbowColorButton;
    public ImageView yellowOrangeButton;
    public ImageView redBlueButton;
    public ImageView orangePinkButton;
    public ImageView tealGreyButton;
    public ImageView cyanBlueButton;
    public ImageView yellowGreenButton;
    public ImageView ltBlueGreenButton;
    public ImageView dpOrangeBlueGreyButton;
    public ImageView dpOrangePurpleButton;
    public ImageView tealPinkButton;
    public ImageView purpleOrangeButton;
    public ImageView tealLightBlueButton;
    public ImageView cyanLightGreenButton;

    public AdView adView;
    public Activity currentActivity;

    /**
     * Must run after setContentView, because findViewById searches the inflated activity_addtext
     * layout. Each fixed button is registered with this activity, so every tap ends up in
     * onClick's switch on the view id.
     */
    private void bindViews()
    {
        backButton = findViewById(R.id.btn_back);
        doneButton = findViewById(R.id.btn_done);

        adView=findViewById(R.id.adView);

        colorPalette = findViewById(R.id.layout_colorplatteADDTEXT);
        multiColorPalette = findViewById(R.id.layout_multicolorplatteADDTEXT);
        backColorPaletteButton = findViewById(R.id.btn_backcolorplatterADDTEXT);
        backMultiColorPaletteButton = findViewById(R.id.btn_backmulticolorplatterADDTEXT);
        multiColorSelectButton = findViewById(R.id.btn_multicolorcolorselectADDTEXT);

        // multi color
        rainbowColorButton = findViewById(R.id.btn_rainbowcolorADDTEXT);
        yellowOrangeButton = findViewById(R.id.btn_yelloworangecolorADDTEXT);
        redBlueButton = findViewById(R.id.btn_redbluecolorADDTEXT);
        orangePinkButton = findViewById(R.id.btn_orangepinkcolorADDTEXT);
        tealGreyButton = findViewById(R.id.btn_tealgreycolorADDTEXT);
        cyanBlueButton = findViewById(R.id.btn_cyanbluecolorADDTEXT);
        yellowGreenButton = findViewById(R.id.btn_yellowgreencolorADDTEXT);
        ltBlueGreenButton = findViewById(R.id.btn_ltbluegreencolorADDTEXT);
        dpOrangeBlueGreyButton = findViewById(R.id.btn_dporangebluegreycolorADDTEXT);
        dpOrangePurpleButton = findViewById(R.id.btn_dporangepurplecolorADDTEXT);
        tealPinkButton = findViewById(R.id.btn_tealpinkcolorADDTEXT);
        purpleOrangeButton = findViewById(R.id.btn_purpleorangecolorADDTEXT);
        tealLightBlueButton = findViewById(R.id.btn_teallightbluecolorADDTEXT);
        cyanLightGreenButton = findViewById(R.id.btn_cyanlightgreencolorADDTEXT);

        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // multi color
        rainbowColorButton.setOnClickListener(this);
        yellowOrangeButton.setOnClickListener(this);
        redBlueButton.setOnClickListener(this);
        orangePinkButton.setOnClickListener(this);
        tealGreyButton.setOnClickListener(this);
        cyanBlueButton.setOnClickListener(this);
        yellowGreenButton.setOnClickListener(this);
        ltBlueGreenButton.setOnClickListener(this);
        dpOrangeBlueGreyButton.setOnClickListener(this);
        dpOrangePurpleButton.setOnClickListener(this);
        tealPinkButton.setOnClickListener(this);
        purpleOrangeButton.setOnClickListener(this);
        tealLightBlueButton.setOnClickListener(this);
        cyanLightGreenButton.setOnClickListener(this);


        addNewTextButton = findViewById(R.id.btn_addnewtext);
        styleButton = findViewById(R.id.btn_setstyletext);
        colorButton = findViewById(R.id.btn_setcolortext);
        patternButton = findViewById(R.id.btn_setpatterntext);

        previewText = findViewById(R.id.txt_previewtext);

        patternScroll = findViewById(R.id.hscrollview_pattern);
        colorScroll = findViewById(R.id.hscrollview_color);
        styleScroll = findViewById(R.id.hscrollview_style);

        addNewTextButton.setOnClickListener(this);
        styleButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        patternButton.setOnClickListener(this);

        backColorPaletteButton.setOnClickListener(this);
        backMultiColorPaletteButton.setOnClickListener(this);
        multiColorSelectButton.setOnClickListener(this);
    }

    /**
     * Returns false when there is no active network (null info) and true while one is connected or
     * connecting. onCreate uses it to skip the ad request when offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // The fullscreen flags are set before setContentView, so the window is already fullscreen
        // when the layout is attached.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_addtext);
        // Binding comes first because every later step, from the ad view to the strips, reads the
        // fields it fills.
        bindViews();
        currentActivity = this;
        // An ad is requested only when isNetworkAvailable reports a connection. The listener below
        // is attached either way.
        if (isNetworkAvailable()){
            AdRequest adRequest=new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        // Every callback body is empty, so loading, failing, opening or closing an ad changes
        // nothing on this screen.
        adView.setAdListener(new AdListener() {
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
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        // loadPatterns must run before addPatternViews, because the pattern strip is built by
        // iterating EditSession.patterns and would be empty otherwise.
        addStyleViews();
        addColorViews();
        loadPatterns();
        addPatternViews();

        // Starts the preview in the first font file so it matches the default typefaceIndex of 0.
        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + EditSession.styleFiles[0]));


    }

    /**
     * Switches the preview to a plain color. A shader set on the TextView's Paint takes over from
     * its color when the text is drawn, so an active gradient or pattern shader is removed first.
     * Both flags are then cleared, so Done reports a plain color with the old indices ignored. In
     * either branch, textColor is updated to the value that Done returns.
     */
    private void setSolidColor(int color)
    {
        try
        {
            if (shaderEnabled || patternEnabled)
            {
                previewText.getPaint().setShader(null);
                previewText.setTextColor(color);
                this.textColor = color;
                shaderEnabled = false;
                patternEnabled = false;
            } else
            {

                previewText.setTextColor(color);
                this.textColor = color;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared pattern list with 52 drawables, pattern1 through pattern52, in order, so
     * pattern1 sits at position 0 and pattern52 at 51. These positions are the values stored in
     * patternIndex. The isEmpty check means a second opening of the screen reuses the list rather
     * than appending another 52 entries.
     */
    private void loadPatterns()
    {
        try
        {
            if (EditSession.patterns.isEmpty())
            {
                PatternItem pi = new PatternItem(R.drawable.pattern1);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern2);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern3);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern4);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern5);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern6);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern7);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern8);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern9);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern10);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern11);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern12);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern13);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern14);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern15);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern16);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern17);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern18);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern19);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern20);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern21);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern22);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern23);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern24);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern25);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern26);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern27);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern28);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern29);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern30);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern31);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern32);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern33);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern34);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern35);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern36);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern37);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern38);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern39);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern40);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern41);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern42);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern43);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern44);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern45);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern46);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern47);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern48);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern49);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern50);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern51);
                EditSession.patterns.add(pi);

                pi = new PatternItem(R.drawable.pattern52);
                EditSession.patterns.add(pi);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds one horizontal row of pattern thumbnails inside patternScroll, one per entry in
     * EditSession.patterns. Each thumbnail is decoded through EditSession.decodeSampledBitmap with
     * a 90 by 90 request and shown center-cropped in a 100 by 100 pixel view. Any exception is
     * printed and stops the rest of the strip from being built.
     */
    private void addPatternViews()
    {
        try
        {
            LinearLayout patternStrip = new LinearLayout(this);
            patternStrip.setOrientation(LinearLayout.HORIZONTAL);

            for (int i = 0; i < EditSession.patterns.size(); i++)
            {
                ImageView patternView = new ImageView(this);
                patternView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Bitmap originalImage = EditSession.decodeSampledBitmap(getResources(), EditSession.patterns.get(i).getDrawableId(), 90, 90);
                patternView.setImageBitmap(originalImage);
                patternStrip.addView(patternView);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
                patternView.setLayoutParams(params);

                // A per-iteration final copy, so each listener keeps its own position rather than
                // the loop's final value.
                final int index = i;
                patternView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current text is set again, then replaced by defaultText. After a
                        // pattern tap the preview therefore shows the last dialog entry, or
                        // "hello" if none was accepted.
                        refreshPreview(previewText.getText().toString());
                        previewText.setText(defaultText);
                        // The shader uses the full-size drawable, not the sampled thumbnail.
                        // REPEAT on both axes tiles the bitmap across and down the glyphs.
                        Bitmap pattern = BitmapFactory.decodeResource(getResources(), EditSession.patterns.get(index).getDrawableId());
                        BitmapShader shader = new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        previewText.getPaint().setShader(shader);
                        patternIndex = index;
                        // Marks the pattern as the active fill and drops any gradient, so Done
                        // reports TEXT_PATTERN_ENABLED true and TEXT_SHADER_ENABLED false.
                        patternEnabled = true;
                        shaderEnabled = false;
                    }
                });
            }

            patternScroll.addView(patternStrip);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with one text field. OK with a non-empty entry writes it to the preview and
     * to defaultText, so later pattern taps keep it. OK with an empty field marks the field with
     * an error and opens a fresh dialog, and the preview is left unchanged. CANCEL only dismisses,
     * so the preview and defaultText keep their old values.
     */
    private void showAddTextDialog()
    {
        try
        {
            View view = LayoutInflater.from(this).inflate(R.layout.addtext_edittext, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
            builder.setTitle("Add New Text");
            builder.setView(view);
            // textInput is reassigned on every call, so the OK handler always reads the field of
            // the dialog most recently built.
            textInput = view.findViewById(R.id.edt_addtext);
            textInput.requestFocus();
            textInput.setHint("Enter Text");
            textInput.setTextColor(Color.parseColor("#4d6571"));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    String newtext = textInput.getText().toString();
                    if (newtext.equals(""))
                    {
                        textInput.setError("* Text Required");
                        // ask again until some text is entered
                        showAddTextDialog();
                    } else
                    {
                        previewText.setText(newtext);
                        defaultText = newtext;
                    }
                }
            });
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds one tappable "Style" label per entry in EditSession.styleFiles, each drawn in its own
     * font loaded from the assets folder "style/". A tap records that index in typefaceIndex and
     * loads the same file again for the preview.
     */
    private void addStyleViews()
    {
        try
        {
            LinearLayout styleStrip = new LinearLayout(this);
            styleStrip.setOrientation(LinearLayout.HORIZONTAL);
            styleStrip.setGravity(Gravity.CENTER);

            for (int i = 0; i < EditSession.styleFiles.length; i++)
            {
                TextView styleView = new TextView(this);
                styleStrip.addView(styleView);
                styleView.setText("Style");
                styleView.setTextColor(Color.BLACK);
                styleView.setTextSize(24f);
                styleView.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + EditSession.styleFiles[i]));
                styleView.setPadding(20, 8, 20, 8);

                // Sets the strip's background, not the label's. It runs on every pass with the
                // same color.
                styleStrip.setBackgroundColor(Color.parseColor("#bcbcbc"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                styleView.setLayoutParams(params);

                final int index = i;
                styleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        typefaceIndex = index;
                        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + EditSession.styleFiles[index]));
                    }
                });
            }

            styleScroll.addView(styleStrip);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds one tinted swatch per color from GradientColors.solidColors(). When the list is
     * empty, no strip is added and colorScroll stays blank. Each swatch uses the img_color
     * drawable under a MULTIPLY color filter, so its light areas take on the color.
     */
    private void addColorViews()
    {
        try
        {
            if (!GradientColors.solidColors().isEmpty())
            {
                // add color pallete views
                LinearLayout colorStrip = new LinearLayout(this);
                colorStrip.setOrientation(LinearLayout.HORIZONTAL);

                for (int i = 0; i < GradientColors.solidColors().size(); i++)
                {
                    ImageView colorView = new ImageView(this);
                    colorView.setId(i);
                    // The color travels with the view as its tag. The click handler reads it back
                    // from the tapped view and does not capture the loop variable.
                    colorView.setTag(GradientColors.solidColors().get(i));
                    colorView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    colorView.setImageResource(R.drawable.img_color);
                    colorView.setColorFilter(new PorterDuffColorFilter(GradientColors.solidColors().get(i), PorterDuff.Mode.MULTIPLY));
                    colorStrip.addView(colorView);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    colorView.setLayoutParams(params);

                    colorView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Unboxes the tag set above into the int that setSolidColor applies
                            // and stores.
                            int color = (int) v.getTag();
                            setSolidColor(color);
                        }
                    });
                }
                colorScroll.addView(colorStrip);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a vertical linear gradient from one of 14 color sets and puts it on the preview's
     * Paint. The index runs from 0 to 13 in the same order as the gradient buttons in onClick. The
     * matching shaderIndex is later returned as TEXT_SHADER_POS.
     */
    public void applyGradient(int index)
    {
        int[] colors = new int[0];

        try
        {
            // Callers must set shaderEnabled first; with it false this method does nothing, so the
            // click cases always set the flag before calling. A gradient replaces any pattern.
            if (shaderEnabled)
            {
                patternEnabled = false;
                if (index == 0)
                    colors = GradientColors.rainbowGradient();
                else if (index == 1)
                    colors = GradientColors.yellowOrangeGradient();
                else if (index == 2)
                    colors = GradientColors.redBlueGradient();
                else if (index == 3)
                    colors = GradientColors.orangePinkGradient();
                else if (index == 4)
                    colors = GradientColors.tealGreyGradient();
                else if (index == 5)
                    colors = GradientColors.cyanBlueGradient();
                else if (index == 6)
                    colors = GradientColors.yellowGreenGradient();
                else if (index == 7)
                    colors = GradientColors.ltBlueGreenGradient();
                else if (index == 8)
                    colors = GradientColors.dpOrangeBlueGreyGradient();
                else if (index == 9)
                    colors = GradientColors.dpOrangePurpleGradient();
                else if (index == 10)
                    colors = GradientColors.tealPinkGradient();
                else if (index == 11)
                    colors = GradientColors.purpleOrangeGradient();
                else if (index == 12)
                    colors = GradientColors.tealLightBlueGradient();
                else if (index == 13)
                    colors = GradientColors.cyanLightGreenGradient();

                // The gradient runs from y 0 to 150 pixels, and MIRROR repeats it back and forth
                // beyond that. For example, at 75 px the colors are halfway along, at 150 px they
                // reach the last color, and by 300 px they have run back to the first.
                Shader textShader = new LinearGradient(0, 0, 0, 150, colors, null, Shader.TileMode.MIRROR);
                Matrix matrix = new Matrix();
                // Rotates the shader's local space 180 degrees about its origin before the shader
                // is attached to the Paint.
                matrix.setRotate(180);
                textShader.setLocalMatrix(matrix);

                // Renders the preview in a software layer using its own Paint, and does this
                // before the shader is set on that Paint.
                previewText.setLayerType(View.LAYER_TYPE_SOFTWARE, previewText.getPaint());
                String text = previewText.getText().toString();
                // Sets the current text again unchanged, then attaches the shader. The preview
                // keeps whatever text it had, unlike a pattern tap, which resets it to
                // defaultText.
                refreshPreview(text);
                previewText.getPaint().setShader(textShader);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The super call already finishes the activity. No result has been set on this path, so
        // the caller receives RESULT_CANCELED with no extras.
        super.onBackPressed();
        finish();
    }
    @Override
    public void onClick(View v)
    {
        // Dispatches on the id of the tapped fixed button. Dynamically built swatch, font and
        // pattern views never reach this method because they have their own listeners.
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_addnewtext:
                showAddTextDialog();
                break;

            case R.id.btn_backcolorplatterADDTEXT:
                colorPalette.setVisibility(View.GONE);
                break;

            case R.id.btn_setstyletext:
                // The font panel toggles. Opening it hides the solid, gradient and pattern panels,
                // and closing it hides all four.
                if (styleScroll.getVisibility() == View.GONE){
                    styleScroll.setVisibility(View.VISIBLE);
                    colorPalette.setVisibility(View.GONE);
                    multiColorPalette.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);
                }else{
                    styleScroll.setVisibility(View.GONE);
                    colorPalette.setVisibility(View.GONE);
                    multiColorPalette.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);
                }
                break;

            // Swaps from the solid-color panel to the gradient panel, but only while the solid
            // panel is showing.
            case R.id.btn_multicolorcolorselectADDTEXT:
                if(colorPalette.getVisibility()==View.VISIBLE){
                    colorPalette.setVisibility(View.GONE);
                    multiColorPalette.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_backmulticolorplatterADDTEXT:
                // Reverse swap, back from the gradient panel to the solid-color panel, also
                // guarded on the current panel being visible.
                if(multiColorPalette.getVisibility()==View.VISIBLE){
                    multiColorPalette.setVisibility(View.GONE);
                    colorPalette.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_setcolortext:
                // The color button toggles the solid panel and hides the font and pattern strips.
                // It does not touch the gradient panel, so an open gradient panel stays visible in
                // both branches.
                if (colorPalette.getVisibility() == View.GONE){
                    colorPalette.setVisibility(View.VISIBLE);
                    styleScroll.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);
                }else{
                    colorPalette.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_setpatterntext:
                // The pattern strip toggles the same way as the font panel. Opening or closing it
                // hides every other panel.
                if (patternScroll.getVisibility() == View.GONE){
                    patternScroll.setVisibility(View.VISIBLE);
                    colorPalette.setVisibility(View.GONE);
                    multiColorPalette.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                } else{
                    patternScroll.setVisibility(View.GONE);
                    colorPalette.setVisibility(View.GONE);
                    multiColorPalette.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                }
                break;

            // Each gradient button stores its position in shaderIndex and passes the same number
            // on. For example, the teal-pink button stores 10, applyGradient(10) picks
            // tealPinkGradient, and Done returns 10.
            case R.id.btn_rainbowcolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 0;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_yelloworangecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 1;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_redbluecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 2;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_orangepinkcolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 3;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_tealgreycolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 4;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_cyanbluecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 5;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_yellowgreencolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 6;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_ltbluegreencolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 7;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_dporangebluegreycolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 8;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_dporangepurplecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 9;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_tealpinkcolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 10;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_purpleorangecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 11;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_teallightbluecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 12;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_cyanlightgreencolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 13;
                applyGradient(shaderIndex);
                break;

            case R.id.btn_done:
                // Returns all of the screen's state, not only the active fill. A receiver has to
                // read the two enabled flags to know which index applies. For example, after
                // rainbow then a red swatch, TEXT_SHADER_POS is still 0 but TEXT_SHADER_ENABLED is
                // false, and TEXT_COLOR holds the red. With both flags false, TEXT_COLOR is 0 if
                // no swatch was ever tapped.
                Intent intent = new Intent();
                intent.putExtra("TEXT", previewText.getText().toString());
                intent.putExtra("TEXT_COLOR", textColor);
                intent.putExtra("TEXT_TYPEFACE_POS", typefaceIndex);
                intent.putExtra("TEXT_PATTERN_POS", patternIndex);
                intent.putExtra("TEXT_PATTERN_ENABLED", patternEnabled);
                intent.putExtra("TEXT_SHADER_POS", shaderIndex);
                intent.putExtra("TEXT_SHADER_ENABLED", shaderEnabled);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Writes text into the preview when it is non-empty. When it is empty, the preview's own
     * current text is read and set again, so the preview is never blanked by this method. Any
     * exception, such as a null argument reaching equals, is printed and leaves the preview
     * unchanged.
     */
    private void refreshPreview(String text)
    {
        try
        {
            if (!text.equals(""))
                previewText.setText(text);
            else
            {
                String s = previewText.getText().toString();
                previewText.setText(s);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
