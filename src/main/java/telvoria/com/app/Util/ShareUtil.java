package telvoria.com.app.Util;

import android.app.Activity;
import android.content.Intent;

/**
 * Offers a link to the apps that can send plain text, through the system chooser.
 */
public class ShareUtil {
    private Activity mActivity;

    public ShareUtil(Activity activity) {
        this.mActivity = activity;
    }

    public void share(String link) {
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        mIntent.putExtra(Intent.EXTRA_TEXT, link);
        mActivity.startActivity(Intent.createChooser(mIntent, null));
    }
}
