package run.photo.editor.eyes.StickUtils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/**
 * A clip art image over the photo. It can be moved, resized, rotated and deleted.
 */
public class ClipArt extends StickerView {
    // The side of a new clip art, in dp.
    private static final int DEFAULT_SIZE_DP = 120;
    private final ImageView imageView;

    public ClipArt(Activity activity, Drawable drawable, SeekBar seekBar, LinearLayout nav, LinearLayout opacity, LinearLayout shape, LinearLayout frame, LinearLayout effect) {
        super(activity, seekBar, opacity, nav, shape, frame, effect);
        this.imageView = new ImageView(activity);
        this.imageView.setImageDrawable(drawable);
        this.setContent(this.imageView, true, true);
        // Added without layout params, the clip art starts as a square centred in its parent.
        int side = Math.round(DEFAULT_SIZE_DP * activity.getResources().getDisplayMetrics().density) + this.getHandleSize();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(side, side);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(params);
    }

    @Override
    protected void setOpacity(int alpha) {
        this.imageView.setImageAlpha(alpha);
    }
}
