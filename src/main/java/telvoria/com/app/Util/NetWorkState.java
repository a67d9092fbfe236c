/*
 * Answers one connectivity query on demand from the system connectivity service, keeping no state
 * between calls.
 */
package telvoria.com.app.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network right now.
 */
public class NetWorkState {

    public boolean isOnLine(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, which reads as offline rather
        // than failing.
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }
}
