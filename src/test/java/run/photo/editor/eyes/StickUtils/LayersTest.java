/*
 * Checks the editor's overlay layers under Robolectric: a shape drags, opens the opacity panel and
 * grows from its resize handle; a text sticker built from an editor result shows its gradient,
 * enlarges its text and deletes; a clip art shows the chosen smiley, moves, turns and hides its
 * handles. Every test starts on the editor that the @Before method opens over a saved half red,
 * half blue photo. Gestures go through touch(), which drains the main looper afterwards so posted
 * UI work has run before the asserts.
 */
package run.photo.editor.eyes.StickUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import run.photo.editor.eyes.MitUtils.AppConstants;
import run.photo.editor.eyes.MitUtils.EditSession;
import run.photo.editor.eyes.MitUtils.PatternItem;
import run.photo.editor.eyes.R;
import run.photo.editor.eyes.ShapeUtils.ShapeView;
import run.photo.editor.eyes.activity.EditActivity;

@RunWith(RobolectricTestRunner.class)
public class LayersTest {
    private EditActivity activity;

    @Before
    public void openEditorOnAHalfRedHalfBluePhoto() throws Exception {
        // EditSession.shapeItems is static and outlives any one activity, so it is emptied before
        // the editor opens.
        EditSession.shapeItems.clear();
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(100, 0, 200, 200, blue);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the editor decodes exactly these
            // two colours.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("FINAL_URI", Uri.fromFile(file).toString());
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // Runs the work the editor posted to the main looper while starting, so it has finished
        // before any test touches the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Sends DOWN at the first point, MOVE at the ones between and UP at the last, in raw pixels.
    public static void touch(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // With n points the first gives DOWN, the last UP and the rest MOVE; two points make a
            // tap, and repeating the last point, as the drags here do, sends a MOVE onto it before
            // the UP there.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share down time t, so they form one gesture; event time t + i advances 2
            // ms per point because i steps over x,y pairs.
            MotionEvent event = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Near the corner: outside the circle mask, inside the square one.
    public static int cornerAlpha(ShapeView shape) {
        return Color.alpha(((BitmapDrawable) shape.getImageView().getBackground()).getBitmap().getPixel(25, 25));
    }

    @Test
    public void shapeDragOpensOpacityFadesAndItsResizeHandleGrowsIt() {
        ShapeView shape = activity.shapeView;
        int width = shape.getWidth();
        // Drag from (100,100) through (130,120) to (160,140): the moves add up to 60 right and 40
        // down, which the translation must match.
        touch(shape, 100, 100, 130, 120, 160, 140, 160, 140);
        assertEquals(60f, shape.getTranslationX(), 0.01f);
        assertEquals(40f, shape.getTranslationY(), 0.01f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_opacity_shape).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_navigation_menu).getVisibility());
        // The seek bar value reaches the shape background unchanged: progress 100 gives alpha 100
        // out of 255.
        activity.opacitySeekBar.setProgress(100);
        assertEquals(100, shape.getImageView().getBackground().getAlpha());

        // The shape grows about its centre, so its corner follows the finger: twice the move.
        touch(shape.findViewById(R.id.sticker_resize), 10, 10, 30, 30, 30, 30);
        assertEquals(width + 40, shape.getWidth());
    }

    @Test
    public void textStickerShowsItsGradientTextGrowsWithItsBoxAndDeletes() {
        // Adds a pattern only when the static list is empty, so that TEXT_PATTERN_POS 0 names an
        // existing entry even though patterns are off.
        if (EditSession.patterns.isEmpty()) {
            EditSession.patterns.add(new PatternItem(R.drawable.pattern1));
        }
        Intent data = new Intent().putExtra("TEXT", "Hi there").putExtra("TEXT_COLOR", Color.RED)
                .putExtra("TEXT_TYPEFACE_POS", 1).putExtra("TEXT_PATTERN_POS", 0).putExtra("TEXT_PATTERN_ENABLED", false)
                .putExtra("TEXT_SHADER_POS", 2).putExtra("TEXT_SHADER_ENABLED", true);
        // The result handler is called directly with request code 2; with these extras it puts a
        // StickerTextView first in the sticker container.
        activity.onActivityResult(2, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();

        StickerTextView sticker = (StickerTextView) activity.stickerContainer.getChildAt(0);
        TextView text = (TextView) sticker.getChildAt(0);
        assertEquals("Hi there", text.getText().toString());
        assertTrue(text.getPaint().getShader() instanceof LinearGradient);

        float size = text.getTextSize();
        // The resize handle moves 100 right and 60 down in two steps; only a larger text size is
        // asserted, not a set amount.
        touch(sticker.findViewById(R.id.sticker_resize), 10, 10, 60, 40, 110, 70);
        assertTrue(text.getTextSize() > size);

        // Two equal points give only DOWN and UP, a tap on the sticker with no move, before its
        // delete button is clicked.
        touch(sticker, 200, 125, 200, 125);
        sticker.findViewById(R.id.sticker_delete).performClick();
        assertEquals(0, activity.stickerContainer.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_opacity_shape).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_navigation_menu).getVisibility());
    }

    @Test
    public void clipArtShowsTheSmileyMovesTurnsAndHidesItsHandles() {
        Intent data = new Intent().putExtra("CATAGORY_NAME", "3").putExtra("SELECT_SMILEY_POSITION", 1);
        activity.onActivityResult(3, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();

        ClipArt clipArt = (ClipArt) activity.stickerContainer.getChildAt(0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) clipArt.getChildAt(0)).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(activity.getResources(), AppConstants.smileyCategory3[1])));

        // Drag from (70,70) to (30,10): 40 left and 60 up, giving translations of -40 and -60.
        touch(clipArt, 70, 70, 50, 40, 30, 10, 30, 10);
        assertEquals(-40f, clipArt.getTranslationX(), 0.01f);
        assertEquals(-60f, clipArt.getTranslationY(), 0.01f);
        View rotate = clipArt.findViewById(R.id.sticker_rotate);
        assertEquals(View.VISIBLE, rotate.getVisibility());
        // The rotate handle is pulled 70 px straight down; the test only requires a turn of more
        // than 20 degrees.
        touch(rotate, 10, 10, 10, 80, 10, 80);
        assertTrue(clipArt.getRotation() > 20f);

        activity.hideClipArtControls();
        assertEquals(View.GONE, rotate.getVisibility());
        assertEquals(View.GONE, clipArt.findViewById(R.id.sticker_resize).getVisibility());
    }
}
