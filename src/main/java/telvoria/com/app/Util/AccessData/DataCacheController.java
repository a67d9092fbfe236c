/*
 * Caches articles, categories, tags, countries and notification records in a local SQLite
 * database. Each database method opens its own connection through DataCache.openDB, with mode 0
 * for queries and 1 for statements that change data. It then releases that connection with
 * relaseDDL (connection plus cursor) after a query, or relaseDML after a statement. A null
 * connection makes the method return its failure value at once. Queries pass string arguments as
 * rawQuery parameters, while writes build the SQL text and hand it to exeDML. Categories and tags
 * share tbl_category and are told apart by parent_id; articles are filtered by
 * tbl_article.parent_id, and each category row carries skip/take paging state.
 */
package telvoria.com.app.Util.AccessData;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsCountry;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Models.ClsSuggestion;

public class DataCacheController extends DataCache {

    public DataCacheController(Context context){
        super(context);
    }

    /*------------------------ Metodos para tbl_article ---------------------------*/

    public boolean existsArticle(String article_id) {

        // Matches on the id column, not on _id, so this checks the same key that updateArticle and
        // getArticle use.
        String query = "SELECT _id FROM tbl_article WHERE id=?;";
        boolean result = false;
        SQLiteDatabase mdb = super.openDB(0);

        // Returning false here means a caller cannot tell an unavailable database from an absent
        // article.
        if (mdb ==  null) return false;

        Cursor mCursor = null;
        try {
            mCursor = mdb.rawQuery(query, new String[]{article_id});
            // moveToFirst is true only when at least one row came back; a query error leaves
            // result false because the exception is swallowed.
            result = mCursor.moveToFirst();
        }
        catch (Exception ex){
        }

        // The cursor may still be null if rawQuery threw, so the release helper receives whatever
        // was assigned.
        super.relaseDDL(mdb, mCursor);

        return result;

    }

    public boolean addArticle(ClsArticle article, int category_id) {

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb == null) return false;

        // The article is copied field by field so that formatSpecialCharsSQL works on the copy and
        // not on the caller's object.
        ClsArticle article_aux = new ClsArticle(article.get_id(), article.getId(), article.getTitle(),
                article.getSefriendly(), article.getEquipo_local(), article.getEquipo_visitante(),
                article.getTeam1(), article.getTeam2(), article.getGoals(),
                article.getGoles_local(), article.getGoles_visitante(), article.getReferee(), article.getIncidents(),
                article.getTags(), article.getAuthor(), article.getCategory_object(), article.getAbstract_(),
                article.getBody(), article.getImage_caption(), article.getImage(), article.getOrder_num(),
                article.getShow_inarticle());

        // Escaping must happen before the text is concatenated below, because these values are
        // written between single quotes.
        article_aux.formatSpecialCharsSQL();

        // Values are positional, so their order must match the column order of tbl_article: a null
        // first column, then category_id, then the article fields. order_num and show_inarticle
        // are written unquoted as numbers.
        boolean result = super.exeDML(mdb, "INSERT INTO tbl_article VALUES(null, "+category_id+"," +
                "'"+ article_aux.get_id() +"', '"+article_aux.getId()+"', '"+article_aux.getTitle()+"', " +
                "'"+article_aux.getSefriendly()+"', '"+article_aux.getEquipo_local()+"', " +
                "'"+article_aux.getEquipo_visitante()+"', '"+article_aux.getTeam1()+"', " +
                "'"+article_aux.getTeam2()+"', '"+article_aux.getGoals()+"', "+
                "'"+article_aux.getGoles_local()+"', '"+article_aux.getGoles_visitante()+"', " +
                "'"+article_aux.getReferee()+"', '"+article_aux.getIncidents()+"', " +
                "'"+article_aux.getTags()+"', '"+article_aux.getAuthor()+"', " +
                "'"+article_aux.getCategory_object()+"', '"+article_aux.getAbstract_()+"', " +
                "'"+article_aux.getBody()+"', '"+article_aux.getImage_caption()+"', " +
                "'"+article_aux.getImage()+"', "+article_aux.getOrder_num()+", " +
                ""+article_aux.getShow_inarticle()+");");

        super.relaseDML(mdb);

        return result;

    }

    /**
     * Rewrites only sefriendly, the two score fields, incidents, body and goals for the row whose
     * id matches. Title, image and the other columns keep their stored values.
     */
    public boolean updateArticle(ClsArticle article) {

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb ==  null) return false;

        ClsArticle article_aux = new ClsArticle(article.get_id(), article.getId(), article.getTitle(),
                article.getSefriendly(), article.getEquipo_local(), article.getEquipo_visitante(),
                article.getTeam1(), article.getTeam2(), article.getGoals(),
                article.getGoles_local(), article.getGoles_visitante(), article.getReferee(), article.getIncidents(),
                article.getTags(), article.getAuthor(), article.getCategory_object(), article.getAbstract_(),
                article.getBody(), article.getImage_caption(), article.getImage(), article.getOrder_num(),
                article.getShow_inarticle());

        // Same escaping step as in addArticle, applied to the copy before it goes into the quoted
        // SET values.
        article_aux.formatSpecialCharsSQL();

        boolean result = super.exeDML(mdb, "UPDATE tbl_article SET sefriendly='"+article_aux.getSefriendly()+"', " +
                "goles_local='"+article_aux.getGoles_local()+"', "+
                "goles_visitante='"+article_aux.getGoles_visitante()+"', " +
                "incidents='"+article_aux.getIncidents()+"', "+
                "body='"+article_aux.getBody()+"', goals='"+article_aux.getGoals()+"' "+
                "WHERE id='"+article_aux.getId()+"';");

        super.relaseDML(mdb);

        return result;

    }

    /**
     * Returns null when the database cannot be opened, and an empty list when the category has no
     * rows or the query fails. Rows come back in art_id order, which follows insertion order when
     * that column is filled automatically.
     */
    public ArrayList<ClsHolder> getArticles(int id_category) {

        ArrayList<ClsHolder> lst_articles = new ArrayList<>();
        String query = "SELECT _id, id, title, sefriendly, equipo_local, equipo_visitante, team1, team2, " +
                "goals, goles_local, goles_visitante, referee, incidents, tags, author, categories, " +
                "abstract, body, image_caption, image, show_inarticle FROM tbl_article " +
                "WHERE parent_id="+id_category+" " +
                "ORDER BY art_id ASC";
        Cursor mCursor = null;
        SQLiteDatabase mdb = super.openDB(0);
        if (mdb ==  null) return null;
        int type_holder = ClsHolder.TYPE_HOLDER_ARTICLE;
        // Rows stored under the LIVESCORES category are wrapped with the live-score holder type so
        // the list can show them differently; every other category gets the article type.
        if (id_category == LIVESCORES)type_holder = ClsHolder.TYPE_HOLDER_LIVESCORE;

        try {

            mCursor = mdb.rawQuery(query, null);

            if (mCursor.moveToFirst()){

                do
                {
                    try {

                        // Cursor indexes follow the SELECT list: 0 is _id and 19 is image.
                        // order_num is not selected and is passed as 0; show_inarticle at index 20
                        // is read as an int.
                        ClsHolder clsHolder = new ClsHolder(type_holder, new ClsArticle(mCursor.getString(0),
                                mCursor.getString(1), mCursor.getString(2),
                                mCursor.getString(3), mCursor.getString(4),
                                mCursor.getString(5), mCursor.getString(6),
                                mCursor.getString(7), mCursor.getString(8),
                                mCursor.getString(9), mCursor.getString(10),
                                mCursor.getString(11), mCursor.getString(12),
                                mCursor.getString(13), mCursor.getString(14),
                                mCursor.getString(15), mCursor.getString(16),
                                mCursor.getString(17), mCursor.getString(18),
                                mCursor.getString(19), 0, mCursor.getInt(20)));

                        // A row that fails to convert is skipped by the inner catch, so one bad
                        // row does not stop the rest of the list.
                        lst_articles.add(clsHolder);

                    }
                    catch (Exception ex){
                    }

                }while(mCursor.moveToNext());
            }
        }
        catch (Exception ex){
            Log.e("getArticles", ex.getMessage().toString());
        }

        super.relaseDDL(mdb, mCursor);

        return lst_articles;

    }

    /**
     * Replaces each single quote with a double quote; for example, it's becomes it"s. A null text
     * throws.
     */
    public String removeErrorChars(String text){

        return text.replace("'", "\"");

    }

    /**
     * DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles any embedded
     * quote, so the result can be placed in SQL as a complete literal. A null value becomes the
     * four-character string null, quoted.
     */
    private static String sqlValue(Object value) {

        return DatabaseUtils.sqlEscapeString(String.valueOf(value));

    }

    /**
     * Removes every notification row with this type and parent, not just the newest one.
     */
    public boolean deleteNotify(String notify_type, String parent_id) {

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb ==  null) return false;

        boolean result = super.exeDML(mdb, "DELETE FROM tbl_notify WHERE notify_type="+sqlValue(notify_type)+" AND parent_id="+sqlValue(parent_id)+"");

        super.relaseDML(mdb);

        return result;

    }

    /**
     * Returns the highest notify_id as text, or "-1" when there is no match, no database, or an
     * error.
     */
    public String existsNotify(String notify_type, String parent_id) {

        String query = "SELECT MAX(notify_id) FROM tbl_notify WHERE notify_type=? AND parent_id=?;";
        String result = "-1";

        SQLiteDatabase mdb = super.openDB(0);

        if (mdb ==  null) return "-1";

        Cursor mCursor = null;
        try {

            mCursor = mdb.rawQuery(query, new String[]{notify_type, parent_id});

            if (mCursor.moveToFirst()) {

                // MAX over zero rows still yields one row holding NULL, so moveToFirst succeeds
                // and this null check is what keeps the "-1" default.
                if(!mCursor.isNull(0))result = ""+mCursor.getInt(0);

            }

        }catch (Exception ex){
        }

        super.relaseDDL(mdb, mCursor);

        return result;

    }

    /**
     * True only when the row with this notify_id was stamped more than 30 minutes ago; a row
     * stamped at 10:00 first qualifies after 10:30. Both sides use SQLite's own 'now', so the
     * comparison uses a single clock and time zone. The type and parent arguments do not affect
     * the query.
     */
    public boolean enableNotify(String notify_id, String notify_type, String parent_id) {

        String query = "SELECT notify_id FROM tbl_notify WHERE notify_id=? AND datetime('now') > datetime(notify_time, '+30 minutes');";

        boolean result = false;

        SQLiteDatabase mdb = super.openDB(0);

        if (mdb ==  null) return false;

        Cursor mCursor = null;
        try {

            mCursor = mdb.rawQuery(query, new String[]{notify_id});
            result = mCursor.moveToFirst();

        }catch (Exception ex){
        }

        super.relaseDDL(mdb, mCursor);

        return result;

    }

    /**
     * The last value is SQLite's current time as yyyy-MM-dd HH:MM:SS, which enableNotify later
     * compares against 'now' plus 30 minutes.
     */
    public boolean addNotify(String notify_type, String parent_id, String message) {

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb ==  null) return false;

        boolean result = super.exeDML(mdb, "INSERT INTO tbl_notify VALUES(null, "+sqlValue(notify_type)+", "+sqlValue(parent_id)+", " +
                ""+sqlValue(message)+", strftime('%Y-%m-%d %H:%M:%S', 'now'))");

        super.relaseDML(mdb);

        return result;

    }

    /*------------------------ Metodos para tbl_category ---------------------------*/

    public boolean updateCategory(ClsCategory category, int parent) {

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb ==  null) return false;

        // Only the checked flag and display order change; the row is found by its _id within the
        // given parent.
        boolean result = super.exeDML(mdb, "UPDATE " +
                "tbl_category SET " +
                "isCheck="+(category.isCheck()?1:0)+", " +
                "order_num="+category.getOrder_num()+" " +
                "WHERE _id="+sqlValue(category.get_id())+" AND parent_id="+parent+";");;

        super.relaseDML(mdb);

        return result;

    }

    public boolean addCategory(ClsCategory category, int parent) {

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb ==  null) return false;

        // Positional insert into tbl_category with a null first column. The trailing 0, 10 set the
        // initial skip and take, matching what resetSkipTake restores. isCheck is stored as 1 or
        // 0.
        boolean result = super.exeDML(mdb, "INSERT INTO tbl_category " +
                "VALUES(" +
                "null," +
                " "+parent+"," +
                ""+sqlValue(category.get_id())+", "+sqlValue(category.getId())+", "+sqlValue(category.getName())+"," +
                " "+category.getOrder_num()+","+sqlValue(category.getArticle_num())+"," +
                " "+sqlValue(category.getCss())+", "+sqlValue(category.getView_subcat())+", "+sqlValue(category.getRedirect())+"," +
                " "+sqlValue(category.getLan())+", "+sqlValue(category.getSefriendly())+", "+sqlValue(category.getFacebook())+"," +
                " "+sqlValue(category.getTwitter())+", "+sqlValue(category.getImage())+", "+sqlValue(category.getParent_categories())+"," +
                " 0, 10, "+(category.isCheck()?1:0)+"" +
                ");");;

        super.relaseDML(mdb);

        return result;

    }

    /**
     * Returns null when the database cannot be opened, and otherwise a list sorted by order_num,
     * which updateCategory can change.
     */
    public ArrayList<ClsHolder> getCategories(int parent) {

        ArrayList<ClsHolder> lst_categories = new ArrayList<ClsHolder>();
        String query = "SELECT cat_id, _id, id, category_name, order_num, article_num, " +
                "css, view_subcat, redirect, lan, sefriendly, facebook, twitter, image, parent_categories, skip, take, isCheck " +
                "FROM tbl_category " +
                "WHERE parent_id="+parent+" " +
                "ORDER BY order_num ASC";
        Cursor mCursor = null;
        SQLiteDatabase mddb = super.openDB(0);
        if (mddb ==  null) return null;

        try {

            mCursor = mddb.rawQuery(query, null);

            if (mCursor.moveToFirst()){

                do
                {
                    // Index 0 is cat_id, indexes 15 and 16 are skip and take, and 17 is isCheck,
                    // which becomes true only when it equals exactly 1.
                    ClsHolder clsHolder = new ClsHolder(ClsHolder.TYPE_HOLDER_CATEGORY,
                            new ClsCategory(
                                    mCursor.getInt(0), mCursor.getString(1),
                                    mCursor.getString(2), mCursor.getString(3),
                                    mCursor.getInt(4), mCursor.getString(5),
                                    mCursor.getString(6), mCursor.getString(7),
                                    mCursor.getString(8), mCursor.getString(9),
                                    mCursor.getString(10), mCursor.getString(11),
                                    mCursor.getString(12), mCursor.getString(13),
                                    mCursor.getString(14), mCursor.getInt(15),
                                    mCursor.getInt(16), mCursor.getInt(17) ==1? true:false ));
                    lst_categories.add(clsHolder);
                }while(mCursor.moveToNext());
            }
        }
        catch (Exception ex){
            Log.e("getFiles", ex.getMessage().toString());
        }

        super.relaseDDL(mddb, mCursor);

        return lst_categories;

    }

    /**
     * Puts paging for this category back to the first page: skip 0, take 10.
     */
    public boolean resetSkipTake(int cat_id) {

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb ==  null) return false;

        boolean result = super.exeDML(mdb, "UPDATE tbl_category SET skip=0, take=10 " +
                "WHERE cat_id="+cat_id+";");

        super.relaseDML(mdb);

        return result;

    }

    /**
     * Moves both bounds forward by one page of 10. Starting from 0/10, calls give 10/20, then
     * 20/30; take grows with skip rather than staying at 10.
     */
    public boolean autoSkipTake(int cat_id) {

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb ==  null) return false;

        boolean result = super.exeDML(mdb, "UPDATE tbl_category SET skip=skip+10, take=take+10 " +
                "WHERE cat_id="+cat_id+";");

        super.relaseDML(mdb);

        return result;

    }

    public boolean clearArticles(int category_id) {

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb == null) return false;

        boolean result = super.exeDML(mdb, "DELETE FROM tbl_article WHERE parent_id="+category_id+";");

        super.relaseDML(mdb);

        return result;

    }

    /**
     * The article delete must run before clearCategories, because its subquery finds the child
     * categories' cat_id values, and those rows disappear once the categories are deleted.
     */
    public boolean clearCategoriesAndArticles(int category_id) {

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb ==  null) return false;

        super.exeDML(mdb, "DELETE FROM tbl_article " +
                "WHERE parent_id IN " +
                "(SELECT cat_id FROM tbl_category WHERE parent_id="+category_id+");");

        // The result of the article delete is ignored; the returned value reflects only the
        // category delete that follows on a fresh connection.
        super.relaseDML(mdb);

        return clearCategories(category_id);

    }

    private boolean clearCategories(int category_id) {

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb ==  null) return false;

        boolean result = super.exeDML(mdb, "DELETE FROM tbl_category WHERE parent_id="+category_id+";");

        super.relaseDML(mdb);

        return result;

    }

  /*------------------------ Metodos para tbl_category tags ---------------------------*/

    public ClsHolder getTag(String sefriendly, int parent) {

        // Returns null when no row matches or the database cannot be opened. LIMIT 1 means the
        // loop body runs at most once.
        String query = "SELECT id, category_name, sefriendly, skip, take, id, isCheck, lan " +
                "FROM tbl_category " +
                "WHERE parent_id="+parent+" AND sefriendly=? LIMIT 1;";
        Cursor mCursor = null;
        ClsHolder clsHolder = null;
        SQLiteDatabase mdb = super.openDB(0);
        if (mdb ==  null) return null;

        try {

            mCursor = mdb.rawQuery(query, new String[]{sefriendly});

            if (mCursor.moveToFirst()){

                do
                {
                    // Uses the seven-argument ClsCategory constructor: id, name, sefriendly, skip,
                    // take, checked flag (1 means true) and lan.
                    ClsCategory category = new ClsCategory(
                            mCursor.getString(0), mCursor.getString(1),
                            mCursor.getString(2), mCursor.getInt(3),
                            mCursor.getInt(4), mCursor.getInt(6)==1? true:false, mCursor.getString(7) );

                    category.setId(mCursor.getString(5));
                    // initArticles is called before the category is wrapped, so the holder
                    // returned here has it already applied.
                    category.initArticles();

                    clsHolder = new ClsHolder(ClsHolder.TYPE_HOLDER_CATEGORY, category);

                }while(mCursor.moveToNext());
            }
        }
        catch (Exception ex){
            Log.e("getTag", ex.getMessage().toString());
        }

        super.relaseDDL(mdb, mCursor);

        return clsHolder;

    }

    public boolean addTag(ClsCategory category, int parent) {

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb ==  null) return false;

        // Same column layout as addCategory, but only identity, name, lan, sefriendly and the
        // checked flag are filled. The other text columns get empty strings, order_num 0, and
        // skip/take start at 0/10.
        boolean result = super.exeDML(mdb, "INSERT INTO tbl_category " +
                "VALUES(null, " +
                " "+parent+"," +
                ""+sqlValue(category.get_id())+", "+sqlValue(category.getId())+", "+sqlValue(category.getName())+"," +
                " 0,'', " +
                " '', '', '', " +
                " "+sqlValue(category.getLan())+", "+sqlValue(category.getSefriendly())+", '', " +
                " '', '', '', " +
                " 0, 10, "+(category.isCheck() ? 1: 0)+"" +
                ");");

        super.relaseDML(mdb);

        return result;

    }

    public boolean deleteTag(String sefriendly, int parent_articles) {

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb ==  null) return false;

        // Deletes by sefriendly within one parent, so a tag with the same sefriendly under another
        // parent is kept.
        boolean result = super.exeDML(mdb, "DELETE FROM " +
                "tbl_category " +
                "WHERE sefriendly="+sqlValue(sefriendly)+" AND parent_id="+parent_articles+"");;

        super.relaseDML(mdb);

        return result;

    }

    /**
     * Articles are matched through the tag's _id across every parent, while the tag row itself is
     * removed only under MY_NEWS. The returned value is that of deleteTag.
     */
    public boolean clearTagAndArticles(ClsCategory category){

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb == null) return false;

        /** Elimina articulos de los tags **/
        super.exeDML(mdb, "DELETE FROM tbl_article " +
                "WHERE parent_id IN " +
                "(SELECT cat_id FROM tbl_category WHERE _id="+sqlValue(category.get_id())+");");

        // This connection is released before deleteTag opens its own, so the two statements never
        // hold connections at the same time.
        super.relaseDML(mdb);

        /** Elimina tag previo **/
        return deleteTag(category.getSefriendly(), MY_NEWS);

    }

    /**
     * True when any row under this parent has the category's sefriendly; false also covers an
     * unavailable database or a query error.
     */
    public boolean existsTag(ClsCategory category, int parent) {

        String query = "SELECT cat_id FROM tbl_category " +
                "WHERE sefriendly=? AND parent_id="+parent+"";
        boolean result = false;

        SQLiteDatabase mdb = super.openDB(0);
        if (mdb ==  null) return false;

        Cursor mCursor = null;

        try {

            mCursor = mdb.rawQuery(query, new String[]{category.getSefriendly()});

            if (mCursor.moveToFirst())result = true;

        }

        catch (Exception ex){

        }

        super.relaseDDL(mdb, mCursor);

        return result;

    }

    /**
     * Newest tags come first because the sort is on cat_id descending. Returns null only when the
     * database cannot be opened.
     */
    public ArrayList<ClsCategory> getTags() {

        ArrayList<ClsCategory> lst_tags = new ArrayList<ClsCategory>();
        // tags are stored under parent_id -131
        String query = "SELECT _id, category_name, sefriendly, skip, take, isCheck, lan " +
                "FROM tbl_category " +
                "WHERE parent_id=-131 " +
                "ORDER BY cat_id DESC";
        Cursor mCursor = null;
        SQLiteDatabase mdb = super.openDB(0);
        if (mdb ==  null) return null;

        try {

            mCursor = mdb.rawQuery(query, null);

            if (mCursor.moveToFirst()){

                do
                {
                    // The first column read here is _id, where getTag reads id; isCheck becomes
                    // true only when it is 1.
                    ClsCategory category = new ClsCategory(mCursor.getString(0),
                            mCursor.getString(1), mCursor.getString(2),
                            mCursor.getInt(3), mCursor.getInt(4), mCursor.getInt(5)==1? true:false, mCursor.getString(6));
                    lst_tags.add(category);

                }while(mCursor.moveToNext());
            }
        }
        catch (Exception ex){
            Log.e("getTags", ex.getMessage().toString());
        }

        super.relaseDDL(mdb, mCursor);

        return lst_tags;

    }

    public int getCatId(String query, String identifier){

        // -1 is returned when nothing matches; the lookup key is the id column.
        int result = -1;
        query = "SELECT cat_id FROM tbl_category " +
                "WHERE id=? LIMIT 1";
        Cursor mCursor = null;
        SQLiteDatabase mdb = super.openDB(0);
        if (mdb ==  null) return -1;

        try {

            mCursor = mdb.rawQuery(query, new String[]{identifier});

            if (mCursor.moveToFirst()){

                do
                {
                    // With LIMIT 1 the loop runs at most once, so result is that single cat_id.
                    result = mCursor.getInt(0);
                }while(mCursor.moveToNext());
            }
        }
        catch (Exception ex){
            Log.e("getCatId", ex.getMessage().toString());
        }

        super.relaseDDL(mdb, mCursor);

        return result;

    }

    /**
     * Looks up by _id within one parent, so the same _id under two parents yields different cat_id
     * values.
     */
    public int getCatId(String id, int parent) {

        String query = "SELECT cat_id FROM tbl_category " +
                "WHERE _id=? AND parent_id="+parent+" LIMIT 1";
        Cursor mCursor = null;
        int result = -1;
        SQLiteDatabase mdb = super.openDB(0);
        if (mdb ==  null) return -1;

        try {

            mCursor = mdb.rawQuery(query, new String[]{id});

            if (mCursor.moveToFirst()){

                do
                {
                    result = mCursor.getInt(0);

                }while(mCursor.moveToNext());
            }
        }
        catch (Exception ex){
        }

        super.relaseDDL(mdb, mCursor);

        return result;

    }

    /**
     * Same lookup as getCatId, but keyed by sefriendly; -1 means no matching tag.
     */
    public int getTagId(String sefriendly, int parent) {

        String query = "SELECT cat_id FROM tbl_category " +
                "WHERE sefriendly=? AND parent_id="+parent+" LIMIT 1";
        Cursor mCursor = null;
        int result = -1;
        SQLiteDatabase mdb = super.openDB(0);
        if (mdb ==  null) return -1;

        try {

            mCursor = mdb.rawQuery(query, new String[]{sefriendly});

            if (mCursor.moveToFirst()){

                do
                {
                    result = mCursor.getInt(0);

                }while(mCursor.moveToNext());
            }
        }
        catch (Exception ex){
        }

        super.relaseDDL(mdb, mCursor);

        return result;

    }

    /**
     * Returns the tag's cat_id only when tbl_notify has no type '1' row whose parent_id equals
     * this sefriendly. The sefriendly is therefore bound twice, once for each placeholder. A tag
     * that already has such a notification yields -1.
     */
    public int getTagIdNotify(String sefriendly, int parent) {

        String query = "SELECT cat_id FROM tbl_category " +
                "WHERE sefriendly=? AND parent_id="+parent+
                " AND sefriendly NOT IN(SELECT parent_id FROM tbl_notify WHERE parent_id=? AND notify_type='1') LIMIT 1";
        Cursor mCursor = null;
        int result = -1;
        SQLiteDatabase mdb = super.openDB(0);
        if (mdb ==  null) return -1;

        try {

            mCursor = mdb.rawQuery(query, new String[]{sefriendly, sefriendly});

            if (mCursor.moveToFirst()){

                do
                {
                    if(!mCursor.isNull(0))result = mCursor.getInt(0);

                }while(mCursor.moveToNext());
            }
        }
        catch (Exception ex){
        }

        super.relaseDDL(mdb, mCursor);

        return result;

    }

    /**
     * Changes only the language of the tag rows under parent -131 that share this sefriendly.
     */
    public boolean updateTag(ClsCategory category) {

        SQLiteDatabase mdb = super.openDB(1);
        if (mdb ==  null) return false;

        boolean result = super.exeDML(mdb, "UPDATE tbl_category SET lan="+sqlValue(category.getLan())+" " +
                "WHERE sefriendly="+sqlValue(category.getSefriendly())+" AND parent_id=-131;");

        super.relaseDML(mdb);

        return result;

    }

    /**
     * Same column layout and conversion as getArticles, but for one id and always with the article
     * holder type. null means not found, unavailable, or a conversion error.
     */
    public ClsHolder getArticle(String id) {

        String query = "SELECT _id, id, title, sefriendly, equipo_local, equipo_visitante, team1, team2, " +
                "goals, goles_local, goles_visitante, referee, incidents, tags, author, categories, " +
                "abstract, body, image_caption, image, show_inarticle FROM tbl_article " +
                "WHERE id=? LIMIT 1";
        Cursor mCursor = null;
        ClsHolder ret = null;
        SQLiteDatabase mdb = super.openDB(0);
        if (mdb ==  null) return null;

        try {

            mCursor = mdb.rawQuery(query, new String[]{id});

            if (mCursor.moveToFirst()){

                do
                {
                    try {
                        ClsArticle article = new ClsArticle(mCursor.getString(0),
                                mCursor.getString(1), mCursor.getString(2),
                                mCursor.getString(3), mCursor.getString(4),
                                mCursor.getString(5), mCursor.getString(6),
                                mCursor.getString(7), mCursor.getString(8),
                                mCursor.getString(9), mCursor.getString(10),
                                mCursor.getString(11), mCursor.getString(12),
                                mCursor.getString(13), mCursor.getString(14),
                                mCursor.getString(15), mCursor.getString(16),
                                mCursor.getString(17), mCursor.getString(18),
                                mCursor.getString(19), 0, mCursor.getInt(20));

                        ret = new ClsHolder(ClsHolder.TYPE_HOLDER_ARTICLE, article);

                    }
                    catch (Exception ex){
                    }

                }while(mCursor.moveToNext());
            }
        }
        catch (Exception ex){
        }

        super.relaseDDL(mdb, mCursor);

        return ret;

    }

    /**
     * type separates sets of country rows in tbl_country; the name must match exactly under
     * SQLite's default comparison. Returns null when nothing matches.
     */
    public ClsCountry getCountry(String country_name, int type) {

        String query = "SELECT country_id, country_acronym, country_name, country_icon, " +
                "country_lan FROM tbl_country " +
                "WHERE country_name = ? AND type="+type+" LIMIT 1";

        Log.e("query", query);

        Cursor mCursor = null;
        ClsCountry clsCountry = null;

        SQLiteDatabase mdb = super.openDB(0);

        if (mdb ==  null) return null;

        try {

            mCursor = mdb.rawQuery(query, new String[]{country_name});

            if (mCursor.moveToFirst()){

                do
                {
                    try {
                        // A row that fails to convert leaves clsCountry null instead of ending the
                        // method with an exception.
                        clsCountry = new ClsCountry(
                                mCursor.getInt(0), mCursor.getString(1),
                                mCursor.getString(2), mCursor.getString(3),
                                mCursor.getString(4));
                    }
                    catch (Exception ex){

                    }
                }while(mCursor.moveToNext());
            }
        }
        catch (Exception ex){
        }

        super.relaseDDL(mdb, mCursor);

        return clsCountry;

    }

    /**
     * Para probar query en la base de datos
     */
    public String testAndres(String query) {

        String result = "";

        Cursor mCursor = null;

        SQLiteDatabase mdb = super.openDB(0);

        if (mdb ==  null) return null;

        try {

            mCursor = mdb.rawQuery(query, null);

            if (mCursor.moveToFirst()){

                do
                {
                    result += "\n"+mCursor.getString(0);
                }while(mCursor.moveToNext());
            }
        }
        catch (Exception ex){
        }

        super.relaseDDL(mdb, mCursor);

        return result;

    }

    /**
     * Each country is wrapped as a suggestion, using its name as the label and its icon. Returns
     * null only when the database cannot be opened.
     */
    public ArrayList<ClsSuggestion> getCountries(int type) {

        ArrayList<ClsSuggestion> lst_competitions = new ArrayList<>();
        String query = "SELECT country_id, country_acronym, country_name, country_icon, country_lan " +
                "FROM tbl_country " +
                "WHERE type="+type;
        Cursor mCursor = null;
        SQLiteDatabase mddb = super.openDB(0);
        if (mddb ==  null) return null;

        try {

            mCursor = mddb.rawQuery(query, null);

            if (mCursor.moveToFirst()){

                do
                {
                    ClsCountry clsCountry =new ClsCountry(
                            mCursor.getInt(0), mCursor.getString(1),
                            mCursor.getString(2), mCursor.getString(3),
                            mCursor.getString(4));
                    ClsSuggestion clsSuggestion = new ClsSuggestion(clsCountry, clsCountry.getName(), clsCountry.getIcon());
                    lst_competitions.add(clsSuggestion);
                }while(mCursor.moveToNext());
            }
        }
        catch (Exception ex){
        }

        super.relaseDDL(mddb, mCursor);

        return lst_competitions;

    }

    /**
     * Returns {skip, take} for the category, or null when the row is absent, the query fails or
     * the database is unavailable. A fresh category yields {0, 10}.
     */
    public Integer[] getSkipTake(int cat_id) {

        String query = "SELECT skip, take FROM tbl_category WHERE cat_id="+cat_id;

        Integer[] ret = null;
        Cursor mCursor = null;
        SQLiteDatabase mddb = super.openDB(0);

        if (mddb ==  null) return null;

        try {

            mCursor = mddb.rawQuery(query, null);

            if (mCursor.moveToFirst()){

                do
                {
                    ret = new Integer[]{mCursor.getInt(0), mCursor.getInt(1)};
                }while(mCursor.moveToNext());
            }
        }
        catch (Exception ex){
        }

        super.relaseDDL(mddb, mCursor);

        return ret;

    }

    /*
    Obtiene la fecha y hora actual
     */
    public String getDateTime(){

        GregorianCalendar currenttime = new GregorianCalendar();
        Date datetime = currenttime.getTime();

        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(datetime);

    }

}
