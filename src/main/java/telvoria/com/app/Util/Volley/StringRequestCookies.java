/*
 * Volley string request that sends stored form params and carries a session cookie in
 * SharedPreferences. Each response's headers are checked and the session value is stored; each
 * outgoing request has it added to its Cookie header. setPreferens must be called before the
 * request is queued, or cookies are neither read nor written.
 */
package telvoria.com.app.Util.Volley;

import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import telvoria.com.app.Util.WebServices;

public class StringRequestCookies extends StringRequest {

    private static final String SET_COOKIE_KEY = "Set-cookie";
    private static final String COOKIE_KEY = "Cookie";
    private final Map<String, String> _params;
    private SharedPreferences mSharedPreferences;

    public StringRequestCookies(int method, String url, Map<String, String> params,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        _params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes these params as the body of POST and PUT requests.
        return _params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // store the session cookie from the response headers
        saveCookies(response.headers);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Volley's default header map is an immutable empty map, so an empty or null result is
        // replaced by a HashMap that put can modify.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        addCookiesToHeaders(headers);
        return headers;
    }

    /**
     * Supplies the preferences used both to read the stored session and to save a new one.
     */
    public void setPreferens(SharedPreferences aSharedPreferences) {
        mSharedPreferences = aSharedPreferences;
    }

    private void addCookiesToHeaders(Map<String, String> headers) {
        if(mSharedPreferences!=null) {
            String session = mSharedPreferences.getString(WebServices.PARAM_COOKIE_KEY,"");
            // Nothing is added when no session is stored or when an empty value was saved.
            if(session.length()>0) {
                // add session cookies to our headers
               StringBuilder cookie = new StringBuilder();
                cookie.append(WebServices.PARAM_COOKIE_KEY).append("=").append(session);
                if (headers.containsKey(COOKIE_KEY)) {
                    // The session pair comes first and any existing Cookie value follows after ";
                    // ".
                    cookie.append("; ").append(headers.get(COOKIE_KEY));
                }
                headers.put(COOKIE_KEY, cookie.toString());
            }
        }
    }

    /**
     * Checks the response headers for session cookie and saves it
     * if it finds it.
     * @param aHeaders Response Headers.
     */
    public final void saveCookies(Map<String, String> aHeaders) {
        Log.e("saveCookies",aHeaders.keySet().toString());

        String cookie;

        // The header name is looked up with this exact case in the map Volley provides, and only a
        // cookie whose text begins with the session key name is taken.
        if(mSharedPreferences!=null && aHeaders.containsKey(SET_COOKIE_KEY) && aHeaders.get(SET_COOKIE_KEY).startsWith(WebServices.PARAM_COOKIE_KEY))
        {
            cookie = aHeaders.get(SET_COOKIE_KEY);
            if(cookie.length() > 0) {
                String[] splitCookie = cookie.split(";");
                String[] splitSessionId = splitCookie[0].split("=", -1);
                // Keeps the text between the first '=' and the first ';'. For example,
                // "vvl.sig=abc; Path=/" stores "abc", and "vvl.sig=; Path=/" stores "", which
                // clears the session. A value containing '=' is cut at it: "vvl.sig=a=b" stores
                // "a".
                cookie = splitSessionId[1];
                SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
                prefEditor.putString(WebServices.PARAM_COOKIE_KEY, cookie);
                // commit writes synchronously, so the value is stored before the next request
                // reads it.
                prefEditor.commit();
            }
        }
    }



}
