/*
 * Picasso transformation that scales a bitmap so its longer side matches a fixed bound and the
 * other side keeps the aspect ratio; smaller images are enlarged the same way.
 */
package telvoria.com.app.Util.Picasso;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BitmapTransform implements Transformation {

    int maxWidth;
    int maxHeight;
    public BitmapTransform(int maxWidth,  int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }
    /**
     * Landscape 2000x1000 with maxWidth 1024 gives ratio 0.5, so 1024x512. Portrait or square
     * 600x800 with maxHeight 768 gives ratio 0.75, so 576x768.
     */
    @Override public Bitmap transform(Bitmap source) {
        int targetWidth, targetHeight;
        double aspectRatio;
        if (source.getWidth() > source.getHeight()){
            targetWidth = maxWidth;
            aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            targetHeight = (int) (targetWidth * aspectRatio);
        } else {
            targetHeight = maxHeight;
            aspectRatio = (double) source.getWidth() / (double) source.getHeight();
            targetWidth = (int) (targetHeight * aspectRatio);
        }
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        // createScaledBitmap can hand back the source when the size already matches, so recycling
        // only a distinct source keeps the returned bitmap usable, as Picasso requires.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    /**
     * Picasso adds this key to its cache key, so two instances with equal bounds share cached
     * results.
     */
    @Override public String key() {
        return maxWidth + "x" + maxHeight;
    }
}
