/*
 * A LinearLayout that inflates holder_tags_click into itself and gathers its two TextViews for
 * callers to fill; all three constructors end in init.
 */
package telvoria.com.app.Main.Holders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import telvoria.com.app.R;

public class HolderTagsClick extends LinearLayout {

    public ArrayList<TextView> mTextViews;
    private Context context;

    public int pos = 0;

    public HolderTagsClick(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HolderTagsClick(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HolderTagsClick(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

        this.context = context;

        // Attaching to this layout makes the inflated children reachable by the findViewById calls
        // below.
        LayoutInflater.from(context).inflate(R.layout.holder_tags_click, this, true);
        mTextViews = new ArrayList<>();


        // List order is fixed: index 0 is txt1 and index 1 is txt2.
        mTextViews.add(  (TextView) findViewById(R.id.txt1));
        mTextViews.add(  (TextView) findViewById(R.id.txt2));
    }
}
