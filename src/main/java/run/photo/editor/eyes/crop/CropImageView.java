package run.photo.editor.eyes.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted into the view with a crop window over it. The window is kept in the
 * original image's pixels, so touches are mapped from view pixels through scale and the image's
 * offset in the view, and getCropRect needs no conversion.
 */
public class CropImageView extends View {
    /** When the guidelines (rule of thirds) are drawn: never, while dragging, or always. */
    public enum Guidelines { OFF, ON_TOUCH, ON }

    /** A finished crop: getUri() is the Uri of the cropped image file. */
    public static class CropResult {
        public Uri uri;

        public CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public Bitmap bitmap;
    public int imageWidth, imageHeight;
    public RectF window = new RectF();
    public Guidelines guidelines = Guidelines.OFF;
    public boolean resizable;
    // Width over height of the window, or 0 when the window's shape is free.
    public float aspect;
    // View pixels per image pixel, and the image's left and top in the view.
    public float scale, offsetX, offsetY;
    public boolean moving, resizing;
    public float lastX, lastY;
    public float density = getResources().getDisplayMetrics().density;
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows bitmap (possibly a scaled-down copy) for an original of width by height pixels. The
     * window starts centred at 80% of the largest window of the aspect ratio that fits.
     */
    public void setImage(Bitmap bitmap, int width, int height, Guidelines guidelines, boolean resizable, float aspect) {
        this.bitmap = bitmap;
        this.imageWidth = width;
        this.imageHeight = height;
        this.guidelines = guidelines;
        this.resizable = resizable;
        this.aspect = aspect;
        float w = width, h = height;
        if (aspect > 0) {
            if (w / h > aspect) w = h * aspect;
            else h = w / aspect;
        }
        w *= 0.8f;
        h *= 0.8f;
        window.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        fit();
        invalidate();
    }

    /** The window in whole pixels of the original image, of the exact aspect ratio if fixed. */
    public Rect getCropRect() {
        int w = Math.round(window.width());
        int h = aspect > 0 ? Math.round(w / aspect) : Math.round(window.height());
        int left = Math.min(Math.round(window.left), imageWidth - w);
        int top = Math.min(Math.round(window.top), imageHeight - h);
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Centres the image in the view at the largest scale that shows all of it. */
    private void fit() {
        if (imageWidth == 0 || getWidth() == 0) return;
        scale = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        offsetX = (getWidth() - imageWidth * scale) / 2;
        offsetY = (getHeight() - imageHeight * scale) / 2;
    }

    /**
     * A drag that starts on the bottom-right corner resizes the window (when resizable), one that
     * starts inside it moves it. The window never leaves the image.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || scale == 0) return false;
        float x = (event.getX() - offsetX) / scale, y = (event.getY() - offsetY) / scale;
        float handle = 24 * density / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resizing = resizable && Math.abs(x - window.right) < handle && Math.abs(y - window.bottom) < handle;
                moving = !resizing && window.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    float dx = Math.max(-window.left, Math.min(x - lastX, imageWidth - window.right));
                    float dy = Math.max(-window.top, Math.min(y - lastY, imageHeight - window.bottom));
                    window.offset(dx, dy);
                } else if (resizing) {
                    float w = Math.max(2 * handle, Math.min(x - window.left, imageWidth - window.left));
                    float h = aspect > 0 ? w / aspect : Math.max(2 * handle, y - window.top);
                    if (window.top + h > imageHeight) {
                        h = imageHeight - window.top;
                        if (aspect > 0) w = h * aspect;
                    }
                    window.right = window.left + w;
                    window.bottom = window.top + h;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moving = resizing = false;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** The image, a dimmed border outside the window, the window's frame and its guidelines. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        RectF image = new RectF(offsetX, offsetY, offsetX + imageWidth * scale, offsetY + imageHeight * scale);
        float l = offsetX + window.left * scale, t = offsetY + window.top * scale;
        float r = offsetX + window.right * scale, b = offsetY + window.bottom * scale;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, null, image, paint);
        paint.setColor(0x99000000);
        canvas.drawRect(image.left, image.top, image.right, t, paint);
        canvas.drawRect(image.left, b, image.right, image.bottom, paint);
        canvas.drawRect(image.left, t, l, b, paint);
        canvas.drawRect(r, t, image.right, b, paint);
        paint.setColor(Color.WHITE);
        if (resizable) {
            canvas.drawRect(r - 12 * density, b - 12 * density, r, b, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(l, t, r, b, paint);
        if (guidelines == Guidelines.ON || guidelines == Guidelines.ON_TOUCH && (moving || resizing)) {
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float gx = l + (r - l) * i / 3, gy = t + (b - t) * i / 3;
                canvas.drawLine(gx, t, gx, b, paint);
                canvas.drawLine(l, gy, r, gy, paint);
            }
        }
    }
}
