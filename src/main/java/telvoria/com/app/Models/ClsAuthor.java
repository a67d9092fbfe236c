/*
 * Reads an author profile from JSON text into string fields that default to empty, so a partial or
 * failed parse still leaves non-null values. Image getters turn bare file names into full URLs by
 * adding a size prefix and writing the result back into the field. mArticles, skip and take carry
 * list state for the author's articles, starting empty, at 0 and at WebServices.TAKE.
 */
package telvoria.com.app.Models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import telvoria.com.app.Util.WebServices;

public class ClsAuthor {
    private String name="";
    private String picture="";
    private String avatar="";
    private String username="";
    private String ocupation="";
    private String country="";
    private String bio="";
    private String www="";
    private String twitter="";
    private String plus="";


    /**
     * Created after the parse step, so it exists even when parsing failed and was logged.
     */
    public ArrayList<ClsHolder> mArticles;
    public int skip=0;
    public int take=WebServices.TAKE;

    /**
     * A failure stops reading at that point: fields read before it keep their values and the rest
     * stay empty. The twitter field is not read here and stays empty unless set.
     */
    public ClsAuthor(String json){
try{
    JSONObject mJson = new JSONObject(json);
    if(mJson.has("name")){
        name =
        mJson.getString("name");

        // The name may itself be a JSON object holding the full name
        try {if (name!=null&&name.startsWith("{")) {
            name = (new JSONObject(name)).getString("full");
            }
        }catch (Exception e){Log.e("error jsonName",e.getMessage().toString());}
    }
    if(mJson.has("picture")){
        picture = mJson.getString("picture");
    }
    if(mJson.has("avatar")){
        avatar = mJson.getString("avatar");
    }
    if(mJson.has("username")){
        username = mJson.getString("username");
    }
    if(mJson.has("occupation")){
        ocupation = mJson.getString("occupation");
        // A JSON null arrives as the text "null" and is stored as empty so it is not shown.
        if(ocupation!=null&&ocupation.equals("null"))ocupation="";
    }
    if(mJson.has("country")){
        country = mJson.getString("country");
    }
    if(mJson.has("bio")){
        bio = mJson.getString("bio");
        if(bio.equals("null"))bio="";
    }
    if(mJson.has("www")){
        www = mJson.getString("www");
    }
    if(mJson.has("plus")){
        plus = mJson.getString("plus");
    }


}catch (Exception e){
  Log.e("error init Autor",""+e.getMessage().toString());
}
        mArticles = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * getPicture and getPictureSmall share one field, so the first call fixes the prefix. Example:
     * "p.png" read through getPictureSmall first gets "thumb_", and getPicture then returns that
     * same thumbnail URL.
     */
    public String getPicture() {
        if(!picture.startsWith("http")){
            picture = "https://img.news.example/c700_373_"+picture;
        }
        return picture;
    }

    public String getPictureSmall() {
        if(!picture.startsWith("http")){
            picture = "https://img.news.example/thumb_"+picture;
        }
        return picture;
    }

    /**
     * Same shared-field rule as the picture getters, applied to avatar.
     */
    public String getAvatar() {
        if(!avatar.startsWith("http")){
            avatar = "https://img.news.example/c700_373_"+avatar;
        }
        return avatar;
    }

    public String getAvatarSmall() {
        if(!avatar.startsWith("http")){
            avatar = "https://img.news.example/thumb_"+avatar;
        }
        return avatar;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOcupation() {
        return ocupation;
    }

    public void setOcupation(String ocupation) {
        this.ocupation = ocupation;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getWww() {
        return www;
    }

    public void setWww(String www) {
        this.www = www;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getPlus() {
        return plus;
    }

    public void setPlus(String plus) {
        this.plus = plus;
    }
}
