/*
 * Empty row holder for the null_view layout; it binds no data and handles no events.
 */
package telvoria.com.app.Main.Holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import telvoria.com.app.R;

public class HolderNullView extends RecyclerView.ViewHolder {

    public static int xml = R.layout.null_view;



    public HolderNullView(View view) {
        super(view);
    }
}
