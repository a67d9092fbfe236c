/*
 * Pairs a display text and an icon with any payload in mClass; HolderTag shows getText, and
 * HolderTagNotification casts the payload to ClsCountry to read its language.
 */
package telvoria.com.app.Models;

public class ClsSuggestion {
    public static int TYPE_COUNTRY = 1;

    private Object mClass;
    private String text;
    private String icon;


    public ClsSuggestion(Object mClass,String text, String icon) {
        this.mClass = mClass;
        this.text = text;
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Object getmClass() {
        return mClass;
    }

    public void setmClass(Object mClass) {
        this.mClass = mClass;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
