/*
 * Maintains the app's local SQLite database "cache" at schema version 1. On first creation it
 * builds four tables and seeds tbl_category with fixed rows keyed by the negative constants. It
 * also seeds tbl_country with country rows (type 1) and language rows (type 2), whose display
 * names come from string resources. Callers open a connection with openDB, passing DDL or DML.
 * They then run a query with exeDDL and close the cursor and connection with relaseDDL, or run a
 * statement with exeDML, which closes the connection itself on success.
 */
package telvoria.com.app.Util.AccessData;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import telvoria.com.app.R;

public class DataCache extends SQLiteOpenHelper {

    /**
     * Each of these negative values becomes the cat_id (primary key) of one seeded tbl_category
     * row in initData, so those rows can be found by a fixed key.
     */
    public static final int HOME_PAGE = -129;
    public static final int HOME_PAGE2 = -136;
    public static final int LAST_NEWS = -130;
    public static final int MY_NEWS = -131;
    public static final int LIVESCORES = -132;
    public static final int AUTHOR = -133;
    public static final int TAGS = -134;
    public static final int ARTICLES = -135;
    /**
     * Values of tbl_country.type: initCountries writes 1 and initLanguages writes 2.
     */
    public static final int COUNTRY = 1;
    public static final int LANGUAGE = 2;
    /**
     * Mode values for openDB: 0 gives a readable connection and 1 a writable one.
     */
    protected final int DDL = 0;
    protected final int DML = 1;
    private final String tbl_article = "CREATE TABLE "
            + "tbl_article "
            + "(art_id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER, _id TEXT, id TEXT,"
            + " title TEXT, sefriendly TEXT, equipo_local TEXT, equipo_visitante TEXT, team1 TEXT,"
            + " team2 TEXT, goals TEXT, goles_local TEXT, goles_visitante TEXT, referee TEXT,"
            + " incidents TEXT, tags TEXT, author TEXT, categories TEXT, abstract TEXT, body TEXT,"
            + " image_caption TEXT, image TEXT, order_num INTEGER,"
            + " show_inarticle INTEGER" + ");";
    /**
     * The seeded rows set skip to 0, take to 10 and isCheck to 1; every other column except cat_id
     * and category_name is null.
     */
    private final String tbl_category = "CREATE TABLE "
            + "tbl_category "
            + "(cat_id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER, _id TEXT, id TEXT,"
            + " category_name TEXT, order_num INTEGER, article_num TEXT, css TEXT, view_subcat TEXT,"
            + " redirect TEXT, lan TEXT, sefriendly TEXT, facebook TEXT, twitter TEXT, image TEXT,"
            + " parent_categories TEXT, skip INTEGER, take INTEGER, isCheck INTEGER"
            + ");";
    private final String tbl_country = "CREATE TABLE "
            + "tbl_country "
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT, country_id INTEGER, type INTEGER,"
            + " country_name TEXT, country_acronym TEXT, country_icon TEXT, country_lan TEXT"
            + ");";
    /**
     * Created empty; nothing in this class inserts into tbl_notify.
     */
    private final String tbl_notify = "CREATE TABLE "
            + "tbl_notify "
            + "(notify_id INTEGER PRIMARY KEY AUTOINCREMENT, notify_type TEXT, parent_id TEXT,"
            + " article_id TEXT, notify_time DATETIME"
            + ");";
    private static final String DATABASE_NAME = "cache";
    private Context context;

    public DataCache(Context context) {
        // Version 1 is fixed, so SQLiteOpenHelper calls onCreate only when the "cache" file does
        // not exist. It calls onUpgrade only if a higher version is passed here. The context is
        // kept for the string lookups done while seeding.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so if any statement in initData
        // throws, the whole creation is rolled back.
        initData(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        // Any exception is swallowed, so the upgrade always completes and the stored version is
        // bumped even if no rows were written.
        try {
            newCountries(sqLiteDatabase);
        } catch (Exception e) {

        }

    }

    private void initData(SQLiteDatabase db) {
        // Tables must be created before the INSERT statements below run against them.
        db.execSQL(tbl_article);
        db.execSQL(tbl_category);
        db.execSQL(tbl_country);
        db.execSQL(tbl_notify);
        db.execSQL(initCategory(HOME_PAGE, "HOME_PAGE"));
        db.execSQL(initCategory(LAST_NEWS, "LAST_NEWS"));
        db.execSQL(initCategory(MY_NEWS, "MY_NEWS"));
        db.execSQL(initCategory(LIVESCORES, "LIVESCORES"));
        db.execSQL(initCategory(AUTHOR, "AUTHOR"));
        db.execSQL(initCategory(TAGS, "ARTICLES"));
        db.execSQL(initCategory(ARTICLES, "ARTICLES"));
        db.execSQL(initCategory(HOME_PAGE2, "HOME_PAGE2"));
        initCountries(db);
        initLanguages(db);
    }

    /**
     * Builds a positional INSERT with 19 values, one for each tbl_category column in declaration
     * order. Because the first value fills cat_id, the argument becomes the primary key and the
     * parent_id column stays null. For example, initCategory(-129, "HOME_PAGE") yields a row with
     * cat_id -129, category_name 'HOME_PAGE', skip 0, take 10 and isCheck 1.
     */
    private String initCategory(int parent_id, String category_name) {
        return "INSERT INTO tbl_category VALUES(" +
                "" + parent_id
                + ", null, null, null, '" + category_name
                + "', null,null,null,null,null,null,null,null,null,null,null, 0, 10, 1);";
    }

    /**
     * Builds a positional INSERT for tbl_country. The leading null lets id auto-increment. The
     * remaining values map to country_id, type, country_name, country_acronym, country_icon and
     * country_lan. The text values are concatenated into single-quoted literals.
     */
    private String initCountry(telvoria.com.app.Models.ClsCountry country) {
        return "INSERT INTO tbl_country VALUES(" +
                "null"
                + ", " + country.getId() + ", " + country.type + ",'" + country.getName()
                + "', '" + country.getAcronym() + "', '" + country.getIcon() + "', '" + country.getLan()
                + "');";
    }

    private void initCountries(SQLiteDatabase db) {

        // The 13 country rows all have type 1 and are inserted in list order, so their
        // auto-increment ids follow this order.
        ArrayList<telvoria.com.app.Models.ClsCountry> clsCountries = new ArrayList<>();
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(558, 1, context.getString(R.string.spain_), context.getString(R.string.spain), "ic_es", "es"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(107, 1, context.getString(R.string.argentina_), context.getString(R.string.argentina), "ic_arg", "es"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(162, 1, context.getString(R.string.italy_), context.getString(R.string.italy), "ic_it", "it"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(196, 1, context.getString(R.string.lat_), context.getString(R.string.lat), "ic_lat", "es"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(218, 1, context.getString(R.string.francia_), context.getString(R.string.francia), "ic_fr", "fr"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(228, 1, context.getString(R.string.colombia_), context.getString(R.string.colombia), "ic_col", "es"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(232, 1, context.getString(R.string.mexico_), context.getString(R.string.mexico), "ic_mx", "es"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(301, 1, context.getString(R.string.inglaterra_), context.getString(R.string.inglaterra), "ic_uk", "en"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(677, 1, context.getString(R.string.brasil_), context.getString(R.string.brasil), "ic_br", "pt"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(829, 1, context.getString(R.string.arabia_), context.getString(R.string.arabia), "ic_ar", "ar"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(1013, 1, context.getString(R.string.usa_), context.getString(R.string.usa), "ic_us", "en"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(1353, 1, context.getString(R.string.portugal_), context.getString(R.string.portugal), "ic_pt", "pt"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(1668, 1, context.getString(R.string.indonesia_), context.getString(R.string.indonesia), "ic_id", "id"));


        for (telvoria.com.app.Models.ClsCountry clsCountry : clsCountries) {
            db.execSQL(initCountry(clsCountry));
        }
    }

    private void newCountries(SQLiteDatabase db) {
        ArrayList<telvoria.com.app.Models.ClsCountry> clsCountries = new ArrayList<>();
        // Inserts each entry of the list through initCountry; the list as built here is empty, so
        // the loop runs zero times.
        for (telvoria.com.app.Models.ClsCountry clsCountry : clsCountries) {
            db.execSQL(initCountry(clsCountry));
        }

    }


    private void initLanguages(SQLiteDatabase db) {
        // The 8 language rows all have type 2 and reuse country_id values from initCountries. A
        // country_id can therefore appear in two rows, told apart only by type.
        ArrayList<telvoria.com.app.Models.ClsCountry> clsCountries = new ArrayList<>();
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(558, 2, context.getString(R.string.spain_), context.getString(R.string.lan_spain), "ic_es", "es"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(107, 2, context.getString(R.string.argentina_), context.getString(R.string.lan_argentina), "ic_arg", "es"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(301, 2, context.getString(R.string.inglaterra_), context.getString(R.string.lan_inglaterra), "ic_uk", "en"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(1353, 2, context.getString(R.string.portugal_), context.getString(R.string.lan_portugal), "ic_pt", "pt"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(162, 2, context.getString(R.string.italy_), context.getString(R.string.lan_italy), "ic_it", "it"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(218, 2, context.getString(R.string.francia_), context.getString(R.string.lan_francia), "ic_fr", "fr"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(829, 2, context.getString(R.string.arabia_), context.getString(R.string.lan_arabia), "ic_ar", "ar"));
        clsCountries.add(new telvoria.com.app.Models.ClsCountry(1668, 2, context.getString(R.string.indonesia_), context.getString(R.string.indonesia), "ic_id", "id"));

        for (telvoria.com.app.Models.ClsCountry clsCountry : clsCountries) {
            db.execSQL(initCountry(clsCountry));
        }
    }

    protected SQLiteDatabase openDB(int mode) {
        SQLiteDatabase db = null;
        // Any mode other than 0 or 1 matches no case, and the method returns null.
        switch (mode) {
            case 0:
                db = getReadableDatabase();
                break;
            case 1:
                db = getWritableDatabase();
                break;
        }
        return db;
    }

    public Cursor exeDDL(SQLiteDatabase db, String sql) {
        // Runs the SQL with rawQuery and no bind arguments, returning the cursor open. The caller
        // owns both the cursor and the connection and should pass them to relaseDDL when done.
        Cursor c = db.rawQuery(sql, null);
        return c;
    }

    protected void relaseDDL(SQLiteDatabase db, Cursor cursor) {
        // The cursor is closed before its connection. Each close is guarded separately, so a
        // failure closing the cursor still lets the connection be closed.
        if (cursor != null)
            try {
                cursor.close();
            } catch (Exception e) {
                Log.e("EXCEPTION relaseDDL 1", e.getMessage().toString());
            }
        if (db != null)
            try {
                db.close();
            } catch (Exception e) {
                Log.e("EXCEPTION relaseDDL 2", e.getMessage().toString());
            }
    }

    protected void relaseDML(SQLiteDatabase db) {
        // Closes only the connection. It is meant for a connection opened with DML whose exeDML
        // call returned false, since that path leaves it open.
        if (db != null)
            try {
                db.close();
            } catch (Exception e) {
                Log.e("EXCEPTION relaseDDL 2", e.getMessage().toString());
            }
    }

    /**
     * On an SQL error it logs and returns false without closing the connection. On success it
     * closes the connection, ignores any close error and returns true, so the connection cannot be
     * reused after a successful call.
     */
    public boolean exeDML(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e("errorsqli", e.getMessage().toString());
            return false;
        }
        try {
            db.close();
        } catch (Exception e) {
        }
        return true;
    }

}
