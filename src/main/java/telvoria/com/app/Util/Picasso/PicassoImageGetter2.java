/*
 * Html.ImageGetter that Html.fromHtml calls once for each image tag it meets. A source of "b",
 * after stripping escaped quotes, becomes a two-pixel line as wide as the screen. Any other source
 * returns a 200x200 placeholder at once. An AsyncTask then downloads the image through the given
 * Picasso, swaps the bitmap into the placeholder and re-sets the TextView text so the new size
 * takes effect. The line width is kept in a static field shared by every instance.
 */
package telvoria.com.app.Util.Picasso;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import telvoria.com.app.R;

public class PicassoImageGetter2 implements Html.ImageGetter {
    /**
     * Line width in pixels, measured on the first "b" request and then reused; it stays 0 until a
     * measurement succeeds, so a failed try is repeated on the next call.
     */
    public static int wx = 0;
    final TextView textView;
    final Activity mContext;
    final Picasso pablo;

    public PicassoImageGetter2(TextView t, Activity context, Picasso pablo) {
        textView = t;
        mContext = context;
        this.pablo = pablo;
    }

    @Override
    public Drawable getDrawable(final String source) {
        BitmapDrawablePlaceHolder result = new BitmapDrawablePlaceHolder();
        if(source.replace("\\\"", "").equals("b")){
            if(wx == 0) {
                try {
                    DisplayMetrics metrics = new DisplayMetrics();
                    mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Uses the display width when the isPortrait resource is true, and the height
                    // otherwise.
                    if (mContext.getResources().getBoolean(R.bool.isPortrait)) {
                        wx = metrics.widthPixels;
                    }else{
                        wx = metrics.heightPixels;
                    }
                }catch (Exception e){

                }
            }
            Drawable d = mContext.getResources().getDrawable(R.drawable.ic_line);
            d.setBounds(0, 0, wx, 2);
            return d;
        }else {
            // The placeholder is what the text holds; only its inner drawable is replaced later,
            // so the span never has to be rebuilt.
            result.setDrawable(mContext.getResources().getDrawable(R.drawable.shape_dark));
            result.setBounds(0, 0, 200, 200);
            AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    try {
                        // Picasso's get() blocks until the bitmap is loaded, which is why it runs
                        // in doInBackground; any failure yields null.
                        return pablo.load(source.replace("\\\"", "")).get();
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    try {
                        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                        int width = drawable.getIntrinsicWidth();
                        int height = drawable.getIntrinsicHeight();
                        int availableWidth = textView.getWidth() - 2 * mContext.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
                        // Scales to the full available width when the image is wider than that
                        // width, or when it leaves less than a quarter of it free. With 1000
                        // available, an 800-wide image leaves 200, which is under 250, so it
                        // becomes 1000 wide with its height scaled by 1.25. A 700-wide image is
                        // kept as is.
                        if (width > availableWidth || availableWidth / 4 > availableWidth - width) {
                            height = (int) ((double) availableWidth * ((double) height / (double) width));
                            width = availableWidth;
                        }
                        drawable.setBounds(0, 0, width, height);
                        result.setDrawable(drawable);
                        result.setBounds(0, 0, width, height);
                        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        // Setting the same text again makes the TextView lay out once more with
                        // the placeholder's new bounds.
                        textView.setText(textView.getText());
                    } catch (Exception e) {
                    }
                }
            };
            task.execute((Void) null);
            return result;
        }

    }

    /**
     * Drawable whose drawing is handed to an inner drawable, which can be swapped after Html has
     * already placed it in the text.
     */
    class BitmapDrawablePlaceHolder extends BitmapDrawable {

        protected Drawable drawable;

        @Override
        public void draw(final Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
