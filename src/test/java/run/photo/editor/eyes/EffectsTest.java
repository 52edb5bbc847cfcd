/*
 * Checks effects on the editor opened by FinalTest.openEditor with a blue picture. centre reads
 * the middle pixel of the bitmap behind the first shape's image view. tapEffect lays the effects
 * strip out 2000 pixels wide so the wanted item has a holder, clicks it and idles the main looper.
 */
package run.photo.editor.eyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import run.photo.editor.eyes.MitUtils.EditSession;
import run.photo.editor.eyes.StickUtils.LayersTest;
import run.photo.editor.eyes.activity.EditActivity;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    private static int centre(EditActivity editor) {
        Bitmap shown = ((BitmapDrawable) EditSession.shapeItems.get(0).getImageView().getBackground()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    static void tapEffect(EditActivity editor, int position) {
        RecyclerView strip = editor.findViewById(R.id.recyclerViewEffect);
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 2000, 100);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An effect tapped with no shape selected must only show the toast and leave the picture blue;
     * after a touch selects the shape, effect 2 turns it yellow.
     */
    @Test
    public void effectsReplaceEachOtherOnTheSelectedShapeOnly() throws Exception {
        EditActivity editor = FinalTest.openEditor(Color.BLUE);
        tapEffect(editor, 2);
        assertEquals("Please Tap to Select Image", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.BLUE, centre(editor));

        LayersTest.touch(editor.shapeView, 100, 100, 100, 100);
        editor.findViewById(R.id.btn_effectNAVMENU).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_effect).getVisibility());
        tapEffect(editor, 2);
        // Inverting blue (0, 0, 255) gives (255, 255, 0), which is yellow.
        assertEquals(Color.YELLOW, centre(editor));
        // Greyscale of the blue source, not of the inverted picture.
        tapEffect(editor, 0);
        int grey = centre(editor);
        assertEquals(Color.red(grey), Color.blue(grey));
        // Equal red and blue channels show a grey, and a red channel below 40 rules out the
        // greyscale of the yellow picture, which would be far brighter.
        assertTrue(Color.red(grey) < 40);
    }
}
