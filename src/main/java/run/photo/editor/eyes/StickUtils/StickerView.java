package run.photo.editor.eyes.StickUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import run.photo.editor.eyes.R;

/**
 * A movable layer: a content view under a border and three corner handles. One finger drags the
 * layer, the bottom right handle grows or shrinks it about its centre, the top right handle
 * rotates it and the top left handle removes it and brings the menu back. Touching the layer
 * selects it: its handles show and the opacity panel opens with the seek bar pointed at this layer.
 */
public class StickerView extends FrameLayout implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    private final SeekBar seekBar;
    private final LinearLayout opacityLayout, navLayout, shapeLayout, frameLayout, effectLayout;
    private final View border, deleteHandle, rotateHandle, resizeHandle;
    private boolean deletable, rotatable;
    private int opacity = 255;
    private final int touchSlop;

    // The touch in progress: where it went down and the layer's state at that moment.
    private float downX, downY, startX, startY, startRotation;
    private int startWidth, startHeight;
    private boolean dragged;

    public StickerView(Context context, SeekBar seekBar, LinearLayout opacity, LinearLayout nav, LinearLayout shape, LinearLayout frame, LinearLayout effect) {
        super(context);
        this.seekBar = seekBar;
        this.opacityLayout = opacity;
        this.navLayout = nav;
        this.shapeLayout = shape;
        this.frameLayout = frame;
        this.effectLayout = effect;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater.from(context).inflate(R.layout.sticker_controls, this, true);
        this.border = findViewById(R.id.sticker_border);
        this.deleteHandle = findViewById(R.id.sticker_delete);
        this.rotateHandle = findViewById(R.id.sticker_rotate);
        this.resizeHandle = findViewById(R.id.sticker_resize);
        this.rotateHandle.setOnTouchListener(this);
        this.resizeHandle.setOnTouchListener(this);
        this.deleteHandle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ViewGroup) StickerView.this.getParent()).removeView(StickerView.this);
                StickerView.this.opacityLayout.setVisibility(View.GONE);
                StickerView.this.navLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Puts the content under the handles, inset by half a handle like the border, and says which
     * of the delete and rotate handles this kind of layer has.
     */
    protected void setContent(View content, boolean deletable, boolean rotatable) {
        this.deletable = deletable;
        this.rotatable = rotatable;
        this.addView(content, 0, new LayoutParams((MarginLayoutParams) this.border.getLayoutParams()));
        this.showControls();
    }

    // The room the handles take around the content, for the subclasses' default sizes.
    protected int getHandleSize() {
        return this.resizeHandle.getLayoutParams().width;
    }

    // Sets the content's opacity, 0 to 255; each kind of layer applies it to its own view.
    protected void setOpacity(int alpha) {
    }

    public void hideControls() {
        this.setControlItemsHidden();
    }

    public void setControlItemsHidden() {
        this.border.setVisibility(View.GONE);
        this.deleteHandle.setVisibility(View.GONE);
        this.rotateHandle.setVisibility(View.GONE);
        this.resizeHandle.setVisibility(View.GONE);
    }

    protected void showControls() {
        this.border.setVisibility(View.VISIBLE);
        this.resizeHandle.setVisibility(View.VISIBLE);
        this.deleteHandle.setVisibility(this.deletable ? View.VISIBLE : View.GONE);
        this.rotateHandle.setVisibility(this.rotatable ? View.VISIBLE : View.GONE);
    }

    // Shows this layer's handles and opens the opacity panel on its opacity.
    private void select() {
        this.showControls();
        this.opacityLayout.setVisibility(View.VISIBLE);
        this.navLayout.setVisibility(View.GONE);
        this.shapeLayout.setVisibility(View.GONE);
        this.frameLayout.setVisibility(View.GONE);
        this.effectLayout.setVisibility(View.GONE);
        this.seekBar.setOnSeekBarChangeListener(null);
        this.seekBar.setProgress(this.opacity);
        this.seekBar.setOnSeekBarChangeListener(this);
    }

    // Runs after the owner's click listener on a tap; by default the layer is selected again.
    protected void onTapped() {
        this.select();
    }

    private void startTouch(MotionEvent event) {
        this.downX = event.getRawX();
        this.downY = event.getRawY();
        this.startX = this.getTranslationX();
        this.startY = this.getTranslationY();
        this.startRotation = this.getRotation();
        this.startWidth = this.getWidth();
        this.startHeight = this.getHeight();
        this.dragged = false;
    }

    // Raw coordinates are used because the view's own coordinates move and turn with the layer.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getRawX() - this.downX, dy = event.getRawY() - this.downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.startTouch(event);
                this.select();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!this.dragged && Math.hypot(dx, dy) < this.touchSlop) {
                    return true;
                }
                this.dragged = true;
                this.setTranslationX(this.startX + dx);
                this.setTranslationY(this.startY + dy);
                return true;
            case MotionEvent.ACTION_UP:
                // The owner's click listener clears every selection first, so the tap selects
                // this layer again after it.
                if (!this.dragged) {
                    this.performClick();
                    this.onTapped();
                }
                return true;
            default:
                return true;
        }
    }

    // Drags on the resize and rotate handles.
    @Override
    public boolean onTouch(View handle, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.startTouch(event);
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return true;
        }
        float dx = event.getRawX() - this.downX, dy = event.getRawY() - this.downY;
        float w = this.startWidth, h = this.startHeight;
        if (handle == this.resizeHandle) {
            // The drag is turned into the layer's own axes and projected on its diagonal; the
            // layer grows about its centre, so the corner moves half as far as the size changes.
            double a = Math.toRadians(-this.startRotation);
            double lx = dx * Math.cos(a) - dy * Math.sin(a), ly = dx * Math.sin(a) + dy * Math.cos(a);
            double scale = Math.max(1 + 2 * (lx * w + ly * h) / (w * w + h * h), 3.0 * this.getHandleSize() / Math.min(w, h));
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.width = (int) Math.round(w * scale);
            params.height = (int) Math.round(h * scale);
            this.setLayoutParams(params);
        } else {
            // The handle sits at the top right corner; the layer turns by the angle the finger
            // sweeps about the centre.
            double corner = Math.atan2(-h, w), start = Math.toRadians(this.startRotation) + corner;
            double radius = Math.hypot(w, h) / 2;
            double angle = Math.atan2(radius * Math.sin(start) + dy, radius * Math.cos(start) + dx);
            this.setRotation((float) Math.toDegrees(angle - corner));
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.opacity = progress;
        this.setOpacity(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
