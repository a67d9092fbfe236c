package telvoria.com.app.Models;

/**
 * A row of tbl_country: an edition (type 1) or a language (type 2). DataCache seeds it with the
 * six-value constructor; DataCacheController reads it back with the five-value one, whose order
 * follows its SELECT (country_id, country_acronym, country_name, country_icon, country_lan) and
 * leaves type at 0.
 */
public class ClsCountry {
    public int type;
    private int id;
    private String name;
    private String acronym;
    private String icon;
    private String lan;

    public ClsCountry(int id, int type, String name, String acronym, String icon, String lan) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.acronym = acronym;
        this.icon = icon;
        this.lan = lan;
    }

    public ClsCountry(int id, String acronym, String name, String icon, String lan) {
        this.id = id;
        this.acronym = acronym;
        this.name = name;
        this.icon = icon;
        this.lan = lan;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAcronym() {
        return acronym;
    }

    public String getIcon() {
        return icon;
    }

    public String getLan() {
        return lan;
    }
}
