/*
 * Follows the sticker path end to end: the editor's sticker button starts SmileyActivity for
 * result with request code 3, a click on the third category and the second grid cell returns
 * RESULT_OK with category "3" and position 1, and that result puts one ClipArt in the editor's
 * sticker layer.
 */
package run.photo.editor.eyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import run.photo.editor.eyes.StickUtils.ClipArt;
import run.photo.editor.eyes.activity.EditActivity;
import run.photo.editor.eyes.activity.SmileyActivity;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    @Test
    public void pickedSmileyBecomesAClipArtOnThePhoto() throws Exception {
        EditActivity editor = FinalTest.openEditor(0xFF808080);
        editor.findViewById(R.id.btn_stickerNAVMENU).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);

        // Robolectric records the started activity instead of launching it, so the picker is built
        // from the recorded intent.
        SmileyActivity picker = Robolectric.buildActivity(SmileyActivity.class, request.intent).setup().get();
        ((ViewGroup) picker.findViewById(R.id.layout_smileycategory)).getChildAt(2).performClick();
        GridView grid = picker.findViewById(R.id.grid_smiley);
        grid.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("3", result.getStringExtra("CATAGORY_NAME"));
        assertEquals(1, result.getIntExtra("SELECT_SMILEY_POSITION", -1));

        // Robolectric does not route the picker's result back, so it is passed to onActivityResult
        // by hand.
        editor.onActivityResult(3, Activity.RESULT_OK, result);
        RelativeLayout layer = editor.findViewById(R.id.relative_stickerview);
        assertEquals(1, layer.getChildCount());
        assertTrue(layer.getChildAt(0) instanceof ClipArt);
    }
}
