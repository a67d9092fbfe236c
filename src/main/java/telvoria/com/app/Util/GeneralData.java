/*
 * Holds the preference keys, defaults and limits shared across the app, plus two helpers that
 * write or blank a user's profile fields in a SharedPreferences store passed in by the caller.
 * saveUserPreferens builds a ClsUser from the given string and copies its fields under the
 * PREF_USER_* keys; resetUserPreferens writes empty strings over them. Both finish with commit,
 * which writes synchronously, so the values are stored by the time the call returns.
 */
package telvoria.com.app.Util;

import android.content.SharedPreferences;

import telvoria.com.app.Models.ClsUser;

public class GeneralData {

    // Preferences
    public static final String PREFERENCES_NAME = "TelvoriaPreferences";

    public static final String PREF_INIT_DATABASE = "pref_init_database";
    public static final String PREF_INIT_MAIN_ACTIVITY = "pref_init_main_activity";
    public static final String PREF_TOKEN = "pref_token";
    public static final String PREF_NEED_INIT = "pref_need_init";
    public static final String PREF_AUTO_REFRESH_TAGS = "pref_auto_refresh_tags";
    public static final String PREF_AUTO_REFRESH_COUNTRY = "pref_auto_refresh_country";
    public static final String PREF_COUNTRY_ACRONYM = "pref_country_acronym";
    public static final String PREF_NEED_LOAD_CACHE = "pref_need_load_cache";
    public static final String PREF_LOAD_CACHE = "pref_load_cache";

    public static final String PREF_SHOW_TUTORIAL = "pref_show_tutorial";

    public static final String PREF_USER_COUNTRY_ID = "pref_user_country_id";
    public static final String PREF_TEMPORAL_TOKEN = "pref_temporal_token";
    public static final String PREF_IS_LOGGED = "pref_is_logged";



    public static final String PREF_USER_ID = "pref_user_id";
    public static final String PREF_USER_NAME = "pref_user_name";
    public static final String PREF_USER_EMAIL = "pref_user_email";
    public static final String PREF_USER_LAN = "pref_user_lan";
    public static final String PREF_USER_FIRST_NAME = "pref_first_name";
    public static final String PREF_USER_LAST_NAME = "pref_last_name";
    public static final String PREF_USER_COUNTRY = "pref_user_country";

    /**
     * Fallback values; DEFAULT_USER is an empty string, the same value the two helpers below write
     * when they blank a field.
     */
    public static final String DEFAULT_LAN = "es";
    public static final String DEFAULT_USER = "";
    public static final int DEFAULT_COUNTRY = 558;
    public static final String DEFAULT_COUNTRY_NAME = "España";

    public static final int MAX_USER_CAROUSELS = 7;

    /**
     * Country id and language are set to empty strings on every save, whatever the user data
     * holds; the country value from ClsUser goes under PREF_USER_COUNTRY, a key separate from
     * PREF_USER_COUNTRY_ID.
     */
    public static void saveUserPreferens( SharedPreferences p_sharedPreferences, String p_json_user){
        ClsUser mUser = new ClsUser(p_json_user);
        SharedPreferences.Editor mEditor = p_sharedPreferences.edit();
        mEditor.putString(PREF_USER_ID, mUser.getId());
        mEditor.putString(PREF_USER_NAME, mUser.getUsername());
        mEditor.putString(PREF_USER_FIRST_NAME, mUser.getName());
        mEditor.putString(PREF_USER_LAST_NAME, mUser.getLastname());
        mEditor.putString(PREF_USER_EMAIL, mUser.getEmail());
        mEditor.putString(PREF_USER_COUNTRY, mUser.getCountry());
        mEditor.putString(PREF_USER_COUNTRY_ID, "");
        mEditor.putString(PREF_USER_LAN, "");
        // All eight puts are applied together in this single commit, not one at a time.
        mEditor.commit();
    }

    /**
     * Keys are overwritten with "" rather than removed, so a later getString on any of them
     * returns "" instead of the default value passed to getString.
     */
    public static void resetUserPreferens( SharedPreferences p_sharedPreferences){
        SharedPreferences.Editor mEditor = p_sharedPreferences.edit();
        mEditor.putString(PREF_USER_ID, "");
        mEditor.putString(PREF_USER_NAME, "");
        mEditor.putString(PREF_USER_FIRST_NAME, "");
        mEditor.putString(PREF_USER_LAST_NAME, "");
        mEditor.putString(PREF_USER_EMAIL, "");
        mEditor.putString(PREF_USER_COUNTRY_ID, "");
        mEditor.putString(PREF_USER_LAN, "");
        mEditor.commit();
    }
}
