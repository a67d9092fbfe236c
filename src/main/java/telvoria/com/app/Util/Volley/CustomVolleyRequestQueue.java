/*
 * getInstance creates the queue on its first call and returns that same object afterwards, so all
 * requests share one disk cache and one set of dispatcher threads, reached through
 * getRequestQueue.
 */
package telvoria.com.app.Util.Volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's single Volley queue, built once on the application context (cache in
 * cacheDir/volley, network on HurlStack) and started at once.
 */
public class CustomVolleyRequestQueue {
    private static CustomVolleyRequestQueue mInstance;
    private RequestQueue mRequestQueue;

    private CustomVolleyRequestQueue(Context context) {
        // Holding the application context rather than the caller's keeps the long-lived singleton
        // from pinning an activity.
        Context mContext = context.getApplicationContext();
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(mContext.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    /**
     * synchronized keeps two racing first calls from building two queues.
     */
    public static synchronized CustomVolleyRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CustomVolleyRequestQueue(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
