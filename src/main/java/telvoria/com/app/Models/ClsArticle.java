/*
 * Turns one JSON object from the news feed into an article or live match report, keeping author,
 * category and tags as raw JSON text that is parsed only on demand. The JSON constructor reads the
 * body first, then title, image, date and link. An item with a mobile link stops there and is
 * treated as a web article. Other items go on to ids and metadata, and only live items also read
 * scores and team names. Several getters parse or prefix a field on first use and write the result
 * back, while loadBody and loadTags must be called explicitly to build display HTML and
 * ClsCategory tags.
 */
package telvoria.com.app.Models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import telvoria.com.app.Util.Compiler.Compiler_;

public class ClsArticle {
    /**
     * Stays null until loadTags finds at least one tag entry.
     */
    public ArrayList<ClsCategory> mTags;
    private String _id;
    private String id;
    private String title;
    private String sefriendly;
    /**
     * Team names and crests start empty so a non-live or web article still has non-null team
     * strings.
     */
    private String equipo_local_img="";
    private String equipo_visitante_img="";
    private String equipo_local="";
    private String equipo_visitante="";
    private String team1;
    private String team2;
    private String goals;
    private String goles_local;
    private String goles_visitante;
    private String referee;
    private String incidents;
    private String tags;
    private String author;
    private String category_object;
    private String abstract_;
    private String body;
    private String image_caption;
    private String video;
    private String image;
    private int order_num;
    /**
     * Built and cached by getAuthorClass on first call.
     */
    private  ClsAuthor mAuthor;
    private String categoryName;
    private String mobile_link;
    /**
     * Filled from startDate, else publish_date, else left empty by the JSON constructor.
     */
    private String fecha="";


    public String getEquipo_visitante_img() {
        return equipo_visitante_img;
    }

    public void setEquipo_visitante_img(String equipo_visitante_img) {
        this.equipo_visitante_img = equipo_visitante_img;
    }

    public String getEquipo_local_img() {
        return equipo_local_img;
    }

    public void setEquipo_local_img(String equipo_local_img) {
        this.equipo_local_img = equipo_local_img;
    }

    /**
     * Relies on mobile_link being non-null, which the JSON constructor ensures by defaulting it to
     * an empty string.
     */
    public boolean isArticleWeb(){
        if(mobile_link.length()>0)return true;
        return false;
    }

    public String getMobile_link() {
        return mobile_link;
    }

    public void setMobile_link(String mobile_link) {
        this.mobile_link = mobile_link;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    /**
     * The values 2, 20 and 21 mark live items for isLive; loadBody adds paragraph dividers only
     * for 2 and 20.
     */
    private int show_inarticle;
    public ClsArticle(){

    }

    /**
     * Leaves mobile_link, categoryName, video and referee untouched, so they stay null until set.
     */
    public ClsArticle(String _id, String id, String title, String sefriendly, String equipo_local,
                      String equipo_visitante, String team1, String team2, String goals, String goles_local,
                      String goles_visitante, String referee, String incidents, String tags, String author,
                      String category_object, String abstract_, String body, String image_caption, String image,
                      int order_num, int show_inarticle){
        this._id = _id;
        this.id = id;
        this.show_inarticle = show_inarticle;
        this.title = title;
        this.sefriendly = sefriendly;
        this.equipo_local = equipo_local;
        this.equipo_visitante = equipo_visitante;
        this.team1 = team1;
        this.team2 = team2;
        this.goals = goals;
        this.goles_local = goles_local;
        this.goles_visitante = goles_visitante;
        this.referee = referee;
        this.incidents = incidents;
        this.tags = tags;
        this.author = author;
        this.category_object = category_object;
        this.abstract_ = abstract_;
        this.body = body;
        this.image_caption = image_caption;
        this.image = image;
        this.order_num = order_num;
    }

    /**
     * The whole parse sits in one try, so the first missing or mistyped required value stops it;
     * fields read before that keep their values and the rest keep their defaults.
     */
    public ClsArticle(JSONObject json){
try {
    // Live articles prefer "bodylive", falling back to "body" when it is empty
    try{
        boolean isbodylive=false;
        if(json.has("isbodylive")){
            isbodylive=json.getBoolean("isbodylive");
        }
        if(isbodylive){
            if(json.has("bodylive")){
                body = json.getString("bodylive");
                // Example: bodylive "[]" with body "<p>x</p>" gives body "<p>x</p>"; if body is
                // absent, getString throws, the inner catch logs it, and body stays "[]".
                if(body.length()==0||body.equals("[]")){
                    String dato =json.getString("body");
                    if(dato.length()>0)body=dato;
                }
            }else if(json.has("body")){
                body = json.getString("body");
            }
        }else {
            if(json.has("body")){
                body = json.getString("body");
            }
        }
    }catch (Exception e){
        Log.e("error body",e.getMessage().toString());
    }

    if(json.has("title")){
        title = json.getString("title");
    }

    if(json.has("image")){
        image = json.getString("image");
    }

    if(json.has("startDate"))
        fecha = json.getString("startDate");
    else if(json.has("publish_date"))
        fecha = json.getString("publish_date");
    else
        fecha="";

    if(json.has("mobile_link"))
        mobile_link = json.getString("mobile_link");
    else
        mobile_link="";

        // A web article may carry its image as JSON text holding a url; if the text is not JSON,
        // the catch keeps the image string as it was.
        if(mobile_link.length()>0){
    try{
        JSONObject imageJson = new JSONObject(image);
        image = imageJson.getString("url");
    }catch (Exception e){

    }

            if(json.has("feed_name"))
                categoryName = json.getString("feed_name");

            if(json.has("short_description"))
                abstract_ = json.getString("short_description");

            // Returning here skips the ids and show_inarticle, so a web article keeps
            // show_inarticle 0 and isLive is false.
            return;
        }

    if(json.has("_id")){
    _id = json.getString("_id");
    }
    if(json.has("article_id")){
        id = json.getString("article_id");
    }
    if(json.has("sefriendly")){
    sefriendly = json.getString("sefriendly");
    }
    if(json.has("show_inarticle")){
        // Must be read before the isLive check below, which depends on it.
        show_inarticle = json.getInt("show_inarticle");
    }
    if(json.has("team1")){
    team1 = json.getString("team1");
    }
    if(json.has("team2")){
    team2 = json.getString("team2");
    }
    if(json.has("goals")){
    goals = json.getString("goals");
    }

    if(json.has("order_num")){
    order_num = json.getInt("order_num");
    }
    if(json.has("image_caption")){
    image_caption = json.getString("image_caption");
    }
    if(json.has("abstract")){
    abstract_= json.getString("abstract");
    }
    if(json.has("category")){
    category_object = json.getString("category");
    }

    if(json.has("author")){
   author = json.getString("author");
    }

    if(json.has("tags")){
    tags = json.getString("tags");
    }

    if(json.has("incidents")){
    incidents = json.getString("incidents");
    }

    // Non-live items end here with scores still null and team names still empty.
    if(!isLive())return;

        if(json.has("goles_visitante")){
    goles_visitante = json.getString("goles_visitante");
            // A JSON null comes back from getString as the text "null", which is shown as a score
            // of "0".
            if(goles_visitante.equals("null"))goles_visitante="0";
        }
        if(json.has("goles_local")){
    goles_local = json.getString("goles_local");
            if(goles_local.equals("null"))goles_local="0";
        }

        Log.e("isbodylivex","antes");
        // With isbodylive, the teams come from nested objects, each in its own try so one bad
        // object does not stop the other; the image is read before the name, so a missing name
        // still leaves the image set.
        if(json.has("isbodylive")&&json.getBoolean("isbodylive")){
            Log.e("isbodylivex","despues");
            if(json.has("equipo_local_new")){
                try{
                    JSONObject jsonT = json.getJSONObject("equipo_local_new");
                    equipo_local_img = jsonT.getString("image");
                    equipo_local = jsonT.getString("name");}catch (Exception e){}
            }
            if(json.has("equipo_visitante_new")){
                try{
                JSONObject jsonT = json.getJSONObject("equipo_visitante_new");
                equipo_visitante_img = jsonT.getString("image");
                equipo_visitante = jsonT.getString("name");
                    Log.e("team_visit",equipo_visitante_img);
                }catch (Exception e){}
            }
        }else{
            // Without isbodylive, the team names are plain strings and the crest images stay
            // empty.
            if(json.has("equipo_local")){
                equipo_local = json.getString("equipo_local");
            }
            if(json.has("equipo_visitante")){
                equipo_visitante = json.getString("equipo_visitante");
            }
        }

}catch (Exception e){
    Log.e("error",this.getClass().toString()+" "+e.getMessage().toString());
}

    }

public void formatSpecialCharsSQL(){
}

    /**
     * All eight keys are required and are read in order, so a missing key stops the update
     * partway. Example: without "goals", sefriendly and both team names change but goals, scores,
     * incidents and body keep their old values.
     */
    public void update(JSONObject json){
        try{
                sefriendly = json.getString("sefriendly");
                equipo_local = json.getString("equipo_local");
                equipo_visitante = json.getString("equipo_visitante");
                goals = json.getString("goals");
                goles_local = json.getString("goles_local");
                goles_visitante = json.getString("goles_visitante");
                incidents = json.getString("incidents");
                body = json.getString("body");
        }catch (Exception e){
            Log.e("error",e.getMessage().toString());
        }

    }

public boolean isLive(){
    return (show_inarticle == 2 || show_inarticle==20||show_inarticle==21);
}

    public String getEquipo_visitante() {
        return equipo_visitante;
    }

    public void setEquipo_visitante(String equipo_visitante) {
        this.equipo_visitante = equipo_visitante;
    }

    public String getEquipo_local() {
        return equipo_local;
    }

    public void setEquipo_local(String equipo_local) {
        this.equipo_local = equipo_local;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    /**
     * Replaces body with its formatted HTML. A body starting with "[" is read as a JSON array
     * whose entries each give a description. Any other body is treated as HTML.
     */
    public void loadBody(){
        try{
            Compiler_ c =new Compiler_();
            if(body.startsWith("[")){
                JSONArray json = new JSONArray(body);
                String data="";
                for(int i=0;i<json.length();i++){
                    // Example: descriptions "A" and "B" give two div elements of class "d", each
                    // followed by a blank line.
                    data+="<div class=\"d\">"+json.getJSONObject(i).getString("description")+"</div>\n\n";
                }

                body = data;
                // Passes the height attribute delimiters to Compiler_.getHtmlFormat and then runs
                // completeURLS on the result.
                body = c.getHtmlFormat(body,"height=\"","\"");
                body = c.completeURLS(body);

            }else{
                // Removes only this exact justified-alignment style attribute before the same two
                // Compiler_ passes.
                body = body.replace(" style=\"text-align: justify;\"","");
                body = c.getHtmlFormat(body,"height=\"","\"");
                body = c.completeURLS(body);
                try {
                    // Live type 21 is left out, so only types 2 and 20 get an empty class "d" div
                    // added via formatWithDivider around each closing paragraph tag.
                    if ((show_inarticle==2||show_inarticle==20)) {
                        String tagToLook = "</p>";
                        String newText = "<div class=\"d\" ></div>";
                        body = c.formatWithDivider(body, tagToLook, newText);
                    }
                } catch (Exception e) {
                }
            }


            Log.e("BOBODY 3","formated ->"+body);

        }catch (Exception e){
            Log.e("error body",e.getMessage().toString());
        }
    }



/**
 * Each object in the tags JSON array becomes a ClsCategory built with the flag true. Null, empty,
 * "[]" or invalid tag text leaves mTags null, and a failure partway keeps the tags already added.
 */
public void loadTags(){
    if(tags!=null&&tags.length()>0)try{
        JSONArray mJSArr = new JSONArray(tags);

        if(mJSArr.length()>0){
            mTags = new ArrayList<>();
        for(int i=0;i<mJSArr.length();i++){
            JSONObject mObj = mJSArr.getJSONObject(i);
            ClsCategory mTag = new ClsCategory(mObj,true);
            mTags.add(mTag);
        }}
    }catch (Exception e){}

}

    /**
     * True when either team name is null, empty or the text "null". That includes every non-live
     * article read from JSON, whose team names stay empty.
     */
    public boolean isNull(){
        if(equipo_local==null||equipo_visitante==null||equipo_local.equals("null")||
                equipo_visitante.equals("null")||equipo_local.length()==0||
                equipo_visitante.length()==0)return true;
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSefriendly() {
        return sefriendly;
    }

    public void setSefriendly(String sefriendly) {
        this.sefriendly = sefriendly;
    }


    public String getTeam1() {
        return team1;
    }

    public void setTeam1(String team1) {
        this.team1 = team1;
    }

    public String getTeam2() {
        return team2;
    }

    public void setTeam2(String team2) {
        this.team2 = team2;
    }

    public String getGoals() {
        return goals;
    }

    public void setGoals(String goals) {
        this.goals = goals;
    }

    public String getGoles_local() {
        return goles_local;
    }

    public void setGoles_local(String goles_local) {
        this.goles_local = goles_local;
    }

    public String getGoles_visitante() {
        return goles_visitante;
    }

    public void setGoles_visitante(String goles_visitante) {
        this.goles_visitante = goles_visitante;
    }

    public String getReferee() {
        return referee;
    }

    public void setReferee(String referee) {
        this.referee = referee;
    }

    public String getIncidents() {
        return incidents;
    }

    public void setIncidents(String incidents) {
        this.incidents = incidents;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory_object() {
        return category_object;
    }

    public void setCategory_object(String category_object) {
        this.category_object = category_object;
    }

    public String getAbstract_() {
        return abstract_;
    }

    public void setAbstract_(String abstract_) {
        this.abstract_ = abstract_;
    }

    /**
     * Stores the empty string back into body, so later reads and loadBody see "" instead of null.
     */
    public String getBody() {
        if(body==null){
           body="";
        }
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImage_caption() {
        return image_caption;
    }

    public void setImage_caption(String image_caption) {
        this.image_caption = image_caption;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * Names without "http" get the "c700_373_" prefix, and the field itself is overwritten. For
     * example "a.jpg" becomes a full URL ending "c700_373_a.jpg". After that, getImageScale()
     * returns the same URL, since it already starts with "http". An article without an image gives
     * an empty string.
     */
    public String getImage() {
        if(image==null)return "";
        if(!image.startsWith("http")){
            image = "https://img.news.example/c700_373_"+image;
        }
        return image;
    }

    /**
     * Shares the image field with getImage, so whichever is called first fixes the URL. Example:
     * "a.jpg" read here first gets the "t200_" prefix, and a later getImage returns that same URL.
     */
    public String getImageScale() {
        if(image==null)return "";
        if(!image.startsWith("http")){
            image = "https://img.news.example/t200_"+image;
        }
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    /**
     * Parses the author JSON text once and caches the object, so a later setAuthor does not change
     * what this returns.
     */
    public ClsAuthor getAuthorClass(){
        if(mAuthor==null){
        try{
            mAuthor = new ClsAuthor(author);
        }catch (Exception e){
            Log.e("error jsosn",e.getMessage().toString());
        }
        }
        return mAuthor;

    }

    /**
     * Parses category_object once and caches the name. optString gives "" when the key is missing,
     * and null or invalid JSON also ends as "". Web articles already have a name from feed_name
     * and skip the parse.
     */
    public String getCategoryName(){
        if(categoryName==null)
       try{
           JSONObject json = new JSONObject(category_object);
           if(json.length()>0){
               categoryName = json.optString("name");
           }
       }catch (Exception e){

       }
        if(categoryName==null)categoryName = "";
        return categoryName;
    }

    public int getShow_inarticle() {
        return show_inarticle;
    }

    public void setShow_inarticle(int show_inarticle) {
        this.show_inarticle = show_inarticle;
    }
}
