package run.photo.editor.eyes.ShapeUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import run.photo.editor.eyes.StickUtils.StickerView;

// SKELETON: to be filled by the layers work.
public class ShapeView extends StickerView {
    public ShapeView(Context context, Bitmap bitmap, SeekBar seekBar, LinearLayout opacity, LinearLayout nav, LinearLayout shape, LinearLayout frame, LinearLayout effect) { super(context); }
    public ImageView getImageView() { return null; }
    public void hideControls() { }
}
