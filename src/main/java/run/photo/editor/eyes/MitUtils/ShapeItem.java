package run.photo.editor.eyes.MitUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A photo placed in a shape: its view, its id (the view's id), the photo as picked
 * (originalBitmap), the photo as shown before masking (bitmap, with any effect) and the mask
 * index.
 */
public class ShapeItem {
    private ImageView imageView;
    private int id;
    private Bitmap originalBitmap;
    private Bitmap maskedBitmap;
    private Bitmap bitmap;
    private int shapeIndex;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }

    public void setMaskedBitmap(Bitmap maskedBitmap) {
        this.maskedBitmap = maskedBitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getShapeIndex() {
        return shapeIndex;
    }

    public void setShapeIndex(int shapeIndex) {
        this.shapeIndex = shapeIndex;
    }
}
