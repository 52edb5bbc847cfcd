/*
 * Drives the add-text screen in Robolectric and checks what it shows and returns. typeText opens
 * the text dialog with the add button, fills in the field, confirms and then idles the main looper
 * so work posted by the confirm runs before the test goes on. tapStripItem clicks an item by index
 * in one of the horizontal strips for style, colour or pattern. The tests check that an empty
 * entry is asked for again, how gradient, solid colour and pattern choices change the preview's
 * shader, and which of them the result intent carries after Done.
 */
package run.photo.editor.eyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import run.photo.editor.eyes.activity.AddtextActivity;

@RunWith(RobolectricTestRunner.class)
public class AddtextTest {

    /**
     * Returns the dialog that was confirmed, read right after the add click, so a caller can
     * compare it with any dialog the confirm opens afterwards.
     */
    private static AlertDialog typeText(AddtextActivity screen, String text) {
        screen.findViewById(R.id.btn_addnewtext).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_addtext)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming can post work, such as showing a new dialog, to the main looper; idling runs
        // it so getLatestDialog sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Expects the scroll view's first child to be a ViewGroup whose children are the strip items,
     * with index counting from 0 in that row.
     */
    private static void tapStripItem(AddtextActivity screen, int scrollId, int index) {
        HorizontalScrollView scroll = screen.findViewById(scrollId);
        ((ViewGroup) scroll.getChildAt(0)).getChildAt(index).performClick();
    }

    /**
     * Confirming an empty text must open a second dialog that is still showing and set the "* Text
     * Required" error on the first dialog's field.
     */
    @Test
    public void emptyTextIsAskedAgain() {
        AddtextActivity screen = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        AlertDialog first = typeText(screen, "");
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        assertEquals("* Text Required", ((EditText) first.findViewById(R.id.edt_addtext)).getError().toString());
    }

    /**
     * Style 2, then a gradient button, a solid colour and pattern 7 are chosen in turn; each step
     * is checked on the preview's paint, and the result must keep the pattern while reporting the
     * gradient as off.
     */
    @Test
    public void styleGradientAndPatternAreReturnedAndASolidColourClearsTheShader() {
        AddtextActivity screen = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        TextView preview = screen.findViewById(R.id.txt_previewtext);
        typeText(screen, "Sunny");
        tapStripItem(screen, R.id.hscrollview_style, 2);
        screen.findViewById(R.id.btn_tealpinkcolorADDTEXT).performClick();
        assertTrue(preview.getPaint().getShader() instanceof LinearGradient);
        tapStripItem(screen, R.id.hscrollview_color, 2);
        assertNull(preview.getPaint().getShader());
        assertEquals(Color.RED, preview.getCurrentTextColor());
        tapStripItem(screen, R.id.hscrollview_pattern, 7);
        assertTrue(preview.getPaint().getShader() instanceof BitmapShader);

        screen.findViewById(R.id.btn_done).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Sunny", result.getStringExtra("TEXT"));
        assertEquals(2, result.getIntExtra("TEXT_TYPEFACE_POS", 0));
        assertEquals(7, result.getIntExtra("TEXT_PATTERN_POS", 0));
        assertTrue(result.getBooleanExtra("TEXT_PATTERN_ENABLED", false));
        // The default passed is the opposite of the expected value, so a missing extra fails the
        // assertion instead of passing by default.
        assertEquals(false, result.getBooleanExtra("TEXT_SHADER_ENABLED", true));
        // The gradient position stays in the result as 10 even though the solid colour turned the
        // gradient off.
        assertEquals(10, result.getIntExtra("TEXT_SHADER_POS", 0));
    }

    /**
     * The reverse order: a gradient picked after pattern 3 must switch the pattern off and come
     * back as gradient position 2.
     */
    @Test
    public void aGradientAfterAPatternIsReturnedAlone() {
        AddtextActivity screen = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        typeText(screen, "Sunny");
        tapStripItem(screen, R.id.hscrollview_pattern, 3);
        screen.findViewById(R.id.btn_redbluecolorADDTEXT).performClick();
        screen.findViewById(R.id.btn_done).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(false, result.getBooleanExtra("TEXT_PATTERN_ENABLED", true));
        assertTrue(result.getBooleanExtra("TEXT_SHADER_ENABLED", false));
        assertEquals(2, result.getIntExtra("TEXT_SHADER_POS", 0));
    }
}
