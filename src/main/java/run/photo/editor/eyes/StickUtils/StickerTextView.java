package run.photo.editor.eyes.StickUtils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import run.photo.editor.eyes.MitUtils.EditSession;
import run.photo.editor.eyes.MitUtils.GradientColors;

/**
 * A text sticker in the look chosen on the text screen: a solid colour, a tiled pattern or a
 * gradient. The text is sized to fill its box, so it grows and shrinks with the sticker. It can be
 * moved, resized, rotated and deleted.
 */
public class StickerTextView extends StickerView {
    private final AppCompatTextView textView;

    public StickerTextView(Activity activity, SeekBar seekBar, LinearLayout opacity, LinearLayout nav, LinearLayout shape, LinearLayout frame, LinearLayout effect) {
        super(activity, seekBar, opacity, nav, shape, frame, effect);
        this.textView = new AppCompatTextView(activity);
        this.textView.setGravity(Gravity.CENTER);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this.textView, 8, 400, 1, TypedValue.COMPLEX_UNIT_SP);
        this.setContent(this.textView, true, true);
    }

    public void settext(String text) {
        this.textView.setText(text);
    }

    // The colour is drawn opaque: the text screen sends 0 when no colour was picked, and a shader
    // is drawn with the paint's alpha. Opacity is set on the view instead.
    public void settextcolor(int color) {
        this.textView.setTextColor(color | 0xFF000000);
    }

    public void settypeface(Typeface typeface) {
        this.textView.setTypeface(typeface);
    }

    // Tiles the pattern at EditSession.patterns[position] over the text, as the text screen does.
    public void setshader(int position, boolean enabled) {
        if (enabled) {
            this.textView.getPaint().setShader(new BitmapShader(BitmapFactory.decodeResource(this.getResources(),
                    EditSession.patterns.get(position).getDrawableId()), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }

    // The gradient at the text screen's shader index, built like AddtextActivity.applyGradient.
    public void setColorCombinationShaderAddText(int position, boolean enabled) {
        if (enabled) {
            Shader textShader = new LinearGradient(0, 0, 0, 150, GradientColors.gradient(position), null, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            matrix.setRotate(180);
            textShader.setLocalMatrix(matrix);
            this.textView.setLayerType(View.LAYER_TYPE_SOFTWARE, this.textView.getPaint());
            this.textView.getPaint().setShader(textShader);
        }
    }

    @Override
    protected void setOpacity(int alpha) {
        this.textView.setAlpha(alpha / 255f);
    }
}
