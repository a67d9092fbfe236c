/*
 * Lets one list mix different row models: callers pick the view by type and cast getmClass to the
 * matching class, as AdapterSubscriptions does with ClsCategory.
 */
package telvoria.com.app.Models;

/**
 * Wraps a model object together with its holder type.
 */
public class ClsHolder {
    private Object mClass;
    /**
     * One of the TYPE_HOLDER_ constants; the constructor does not check it.
     */
    private int type;

    // TypeHolder
    public static final int TYPE_HOLDER_CATEGORY = 0;
    public static final int TYPE_HOLDER_ARTICLE = 3;
    public static final int TYPE_HOLDER_TAG = 7;
    public static final int TYPE_HOLDER_TABS = 10;
    public static final int TYPE_HOLDER_LIVESCORE = 4;

    public ClsHolder(int TYPE,Object mClass) {
        this.type = TYPE;
        this.mClass=mClass;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getmClass() {
        return mClass;
    }

    public void setmClass(Object mClass) {
        this.mClass = mClass;
    }
}
