/*
 * Holds two public static, non-final String fields, both initialised to "user_data".
 */
package telvoria.com.app.Util;

public class User {
    public static String PREFS_NAME = "user_data";
    public static String PREFS_COUNTRY = "user_data";
}
