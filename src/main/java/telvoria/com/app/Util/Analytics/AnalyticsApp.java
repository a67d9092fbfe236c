/*
 * Application subclass adding no behavior; AnalyticsManager methods take it as a parameter.
 */
package telvoria.com.app.Util.Analytics;

import android.app.Application;

public class AnalyticsApp extends Application  {

}
