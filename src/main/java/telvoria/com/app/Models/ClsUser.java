package telvoria.com.app.Models;

import android.util.Log;

import org.json.JSONObject;

/**
 * The signed-up or signed-in user. The JSON constructor reads the user object the server returns
 * at the top level of the login and verify replies; getBuildJson writes the same keys, so
 * new ClsUser(user.getBuildJson()) gives back the same fields. Fields start as empty strings and
 * keep that value when a key is missing or the text does not parse.
 */
public class ClsUser {
    private String id = "";
    private String username = "";
    private String password = "";
    private String name = "";
    private String lastname = "";
    private String email = "";
    private String country = "";

    public ClsUser() {
    }

    public ClsUser(String json) {
        try {
            JSONObject mJson = new JSONObject(json);
            id = mJson.optString("id", "");
            username = mJson.optString("username", "");
            password = mJson.optString("password", "");
            name = mJson.optString("name", "");
            lastname = mJson.optString("lastname", "");
            email = mJson.optString("email", "");
            country = mJson.optString("country", "");
        } catch (Exception e) {
            Log.e("error init User", "" + e.getMessage());
        }
    }

    public String getBuildJson() {
        JSONObject mJson = new JSONObject();
        try {
            mJson.put("id", id);
            mJson.put("username", username);
            mJson.put("password", password);
            mJson.put("name", name);
            mJson.put("lastname", lastname);
            mJson.put("email", email);
            mJson.put("country", country);
        } catch (Exception e) {
            Log.e("error build User", "" + e.getMessage());
        }
        return mJson.toString();
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
