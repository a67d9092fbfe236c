/*
 * Plain value object for one notification record: its id, a numeric type, the related article id
 * and its time, each with a getter and setter and no validation.
 */
package telvoria.com.app.Models;

public class ClsNotify {
    private String notify_id;
    private int notify_type;
    private int article_id;
    /**
     * Kept exactly as given; no parsing or format is applied.
     */
    private String notify_time;

    public ClsNotify(String notify_id, int notify_type, int article_id, String notify_time) {
        this.notify_id = notify_id;
        this.notify_type = notify_type;
        this.article_id = article_id;
        this.notify_time = notify_time;
    }

    public String getNotify_id() {
        return notify_id;
    }

    public void setNotify_id(String notify_id) {
        this.notify_id = notify_id;
    }

    public int getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(int notify_type) {
        this.notify_type = notify_type;
    }

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public String getNotify_time() {
        return notify_time;
    }

    public void setNotify_time(String notify_time) {
        this.notify_time = notify_time;
    }
}
