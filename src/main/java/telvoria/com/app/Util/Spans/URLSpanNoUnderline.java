/*
 * URLSpan that keeps the link's normal styling and click behaviour but draws no underline.
 */
package telvoria.com.app.Util.Spans;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

   /**
    * Replaces every URLSpan in the text with this class, keeping the same URL and range. Spans
    * already of this class are matched too and simply replaced again.
    */
   public static void removeUnderlines(Spannable p_Text) {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        for(URLSpan span:spans) {
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after the parent has set the link colour and underline, so only the underline is
        // turned off.
        ds.setUnderlineText(false);
    }

}
