/*
 * Analytics entry points whose bodies are all empty, so every call returns without effect.
 * SEND_ANALYTICS is false and is not read by any shown method.
 */
package telvoria.com.app.Util.Analytics;

import android.app.Activity;
import android.content.Context;

public class AnalyticsManager {
	public static final boolean SEND_ANALYTICS=false;  //set false to disable analytics
  	
	public void SendAnalytics(AnalyticsApp app,String strScreen) {
	}
	
	public void SendEvent(final Context mContext,AnalyticsApp app,final String category,
            final String action,final String label) {
	}
	
    public void onStart(final Context mContext,Activity activity) {
    }

    public void onStop(final Context mContext,Activity activity) {
    }	
}
