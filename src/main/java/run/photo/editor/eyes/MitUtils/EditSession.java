package run.photo.editor.eyes.MitUtils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * State of the current edit, shared by the editor, the text screen and the final screen.
 */
public class EditSession {
    public static ArrayList<ShapeItem> shapeItems = new ArrayList<>();
    public static ArrayList<PatternItem> patterns = new ArrayList<>();
    public static Bitmap finalBitmap;
    // Font files under assets/style/; the text screen returns an index into this list.
    public static String[] styleFiles = {"DejaVuSans.ttf", "DejaVuSerif-Bold.ttf", "DejaVuSansMono.ttf",
            "DejaVuSerif-Italic.ttf", "DejaVuSansCondensed-BoldOblique.ttf"};

    /**
     * Draws the photo layers and the sticker layer over them into one bitmap of the editing
     * area's size.
     */
    public static Bitmap createBitmap(RelativeLayout edit, RelativeLayout stickers) {
        Bitmap bitmap = Bitmap.createBitmap(edit.getWidth(), edit.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        edit.draw(canvas);
        canvas.translate(stickers.getLeft() - edit.getLeft(), stickers.getTop() - edit.getTop());
        stickers.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes a drawable scaled down by the largest power of two that keeps it at least the
     * requested size.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int id, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, id, options);
    }
}
