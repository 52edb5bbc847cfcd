package run.photo.editor.eyes.ShapeUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import run.photo.editor.eyes.StickUtils.StickerView;

/**
 * A photo cut to a shape, shown as the background of its image view so the editor can swap the
 * bitmap when the mask or effect changes. It can be moved and resized but not rotated or deleted.
 */
public class ShapeView extends StickerView {
    // The longer side of a new shape, in dp.
    private static final int DEFAULT_SIZE_DP = 200;
    private final ImageView imageView;

    public ShapeView(Context context, Bitmap bitmap, SeekBar seekBar, LinearLayout opacity, LinearLayout nav, LinearLayout shape, LinearLayout frame, LinearLayout effect) {
        super(context, seekBar, opacity, nav, shape, frame, effect);
        this.imageView = new ImageView(context);
        this.imageView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        this.setContent(this.imageView, false, false);
        // Added without layout params, the shape starts centred in its parent, keeping the
        // bitmap's aspect.
        float side = DEFAULT_SIZE_DP * context.getResources().getDisplayMetrics().density;
        float scale = side / Math.max(bitmap.getWidth(), bitmap.getHeight());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                Math.round(bitmap.getWidth() * scale) + this.getHandleSize(), Math.round(bitmap.getHeight() * scale) + this.getHandleSize());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(params);
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    // The editor's tap closes the opacity panel and brings the menu back for the shape and effect
    // pickers, so only this shape's handles come back.
    @Override
    protected void onTapped() {
        this.showControls();
    }

    // The editor replaces the background on each re-cut, so the current one is faded.
    @Override
    protected void setOpacity(int alpha) {
        this.imageView.getBackground().setAlpha(alpha);
    }
}
