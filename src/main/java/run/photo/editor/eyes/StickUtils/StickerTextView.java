package run.photo.editor.eyes.StickUtils;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.SeekBar;

// SKELETON: to be filled by the layers work.
public class StickerTextView extends StickerView {
    public StickerTextView(Activity activity, SeekBar seekBar, LinearLayout opacity, LinearLayout nav, LinearLayout shape, LinearLayout frame, LinearLayout effect) { super(activity); }
    public void settext(String text) { }
    public void settextcolor(int color) { }
    public void settypeface(Typeface typeface) { }
    public void setshader(int position, boolean enabled) { }
    public void setColorCombinationShaderAddText(int position, boolean enabled) { }
}
