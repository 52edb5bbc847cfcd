package run.photo.editor.eyes.StickUtils;

import android.content.Context;
import android.widget.FrameLayout;

// SKELETON: to be filled by the layers work.
public class StickerView extends FrameLayout {
    public StickerView(Context context) { super(context); }
    public void setControlItemsHidden() { }
}
