package run.photo.editor.eyes.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import run.photo.editor.eyes.R;

/**
 * The crop screen. It shows the source image with a crop window; Crop cuts the window out of the
 * original image, writes it as a PNG in the cache folder and returns its Uri with RESULT_OK.
 * Cancel and back return RESULT_CANCELED, and a source that can't be decoded or a crop that
 * can't be written returns CropImage.RESULT_ERROR.
 */
public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {
    // The longer side of the copy shown on screen is at most this many pixels.
    public static final int MAX_SHOWN = 2048;
    public Uri sourceUri;
    public CropImageView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropView = findViewById(R.id.crop_view);
        findViewById(R.id.txt_crop).setOnClickListener(this);
        findViewById(R.id.txt_cancel).setOnClickListener(this);

        Intent intent = getIntent();
        sourceUri = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        // The size is read first to pick the power-of-two sample for the shown copy.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        int width = options.outWidth, height = options.outHeight;
        Bitmap shown = null;
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(width, height) / options.inSampleSize > MAX_SHOWN) {
                options.inSampleSize *= 2;
            }
            shown = decode(options);
        }
        if (shown == null) {
            setResult(CropImage.RESULT_ERROR);
            finish();
            return;
        }
        int x = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1), y = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
        float aspect = intent.getBooleanExtra(CropImage.EXTRA_FIXED_ASPECT, false) && x > 0 && y > 0 ? (float) x / y : 0;
        String guidelines = intent.getStringExtra(CropImage.EXTRA_GUIDELINES);
        cropView.setImage(shown, width, height,
                guidelines == null ? CropImageView.Guidelines.OFF : CropImageView.Guidelines.valueOf(guidelines),
                intent.getBooleanExtra(CropImage.EXTRA_RESIZABLE, false), aspect);
    }

    /** Decodes the source with options, or returns null when it can't be opened or decoded. */
    private Bitmap decode(BitmapFactory.Options options) {
        try (InputStream in = getContentResolver().openInputStream(sourceUri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Cuts the window out of the full-size original and writes it to the cache folder. */
    private void crop() {
        Bitmap original = decode(new BitmapFactory.Options());
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
        boolean written = false;
        if (original != null) {
            Rect rect = cropView.getCropRect();
            Bitmap cropped = Bitmap.createBitmap(original, rect.left, rect.top, rect.width(), rect.height());
            try (FileOutputStream out = new FileOutputStream(file)) {
                written = cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (written) {
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        } else {
            setResult(CropImage.RESULT_ERROR);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_crop:
                crop();
                break;
            case R.id.txt_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
