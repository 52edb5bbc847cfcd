package run.photo.editor.eyes.StickUtils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.SeekBar;

// SKELETON: to be filled by the layers work.
public class ClipArt extends StickerView {
    public ClipArt(Activity activity, Drawable drawable, SeekBar seekBar, LinearLayout nav, LinearLayout opacity, LinearLayout shape, LinearLayout frame, LinearLayout effect) { super(activity); }
    public void hideControls() { }
}
