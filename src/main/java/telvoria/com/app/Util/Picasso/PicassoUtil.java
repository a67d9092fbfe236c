/*
 * Loads a URL into an ImageView through Picasso, bypassing the memory cache. Picasso first fits
 * the image inside an 887x887 square, then BitmapTransform scales it against 1024x768.
 */
package telvoria.com.app.Util.Picasso;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PicassoUtil {

    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 768;

    public void loadImage(Context context ,String image,ImageView imageView){
        int maxPixels = MAX_WIDTH * MAX_HEIGHT;
        // 1024*768 = 786432 pixels; its square root is about 886.8, which rounds up to 887.
        int maxSideLength = (int) Math.ceil(Math.sqrt(maxPixels));
        BitmapTransform bitmapTransform = new BitmapTransform(MAX_WIDTH, MAX_HEIGHT);
        Picasso.with(context)
                .load(image)
                .transform(bitmapTransform)
                .skipMemoryCache()
                .resize(maxSideLength, maxSideLength)
                .centerInside()
                .into(imageView);
    }

}
