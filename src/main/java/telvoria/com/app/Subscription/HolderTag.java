/*
 * Shows one suggestion's text and forwards clicks and long clicks on the focus area to an
 * EvtRecyclerView listener. Each report carries the row position from itemView's tag and the
 * matching suggestion from the shared list.
 */
package telvoria.com.app.Subscription;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.R;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

public class HolderTag extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public static int xml = R.layout.holder_tag;
    private RecyclerViewP.EvtRecyclerView mEvtRecyclerView;
    protected TextView txt;
    protected android.view.ViewGroup focus;
    private Context context;
    private ArrayList<ClsSuggestion> mSuggestions;
    /**
     * Set by a long press so that the click Android delivers after it, because onLongClick returns
     * false, is swallowed once.
     */
    private boolean wasLongPress = false;

    public HolderTag(Context context, View v, RecyclerViewP.EvtRecyclerView listen, ArrayList<ClsSuggestion> suggestions) {
        super(v);

        this.context = context;
        mSuggestions = suggestions;

        this.mEvtRecyclerView = listen;

        txt = (TextView) v.findViewById(R.id.txtTitle);
        focus = (ViewGroup) v.findViewById(R.id.itemFocus);

        focus.setOnClickListener(this);
        focus.setOnLongClickListener(this);
    }



    public void setInfo(ClsSuggestion suggestion) {
        txt.setText(suggestion.getText());
    }

    @Override
    public void onClick(View v) {
        // The adapter's bind must have set the tag before any click, or the unboxing cast fails.
        if (mEvtRecyclerView != null && !wasLongPress) {
            int position = (int) itemView.getTag();
            mEvtRecyclerView.onEvtRecyclerViewClick(focus, position, mSuggestions.get(position));
        }
        wasLongPress = false;
    }

    @Override
    public boolean onLongClick(View v) {
        if (mEvtRecyclerView != null) {
            int position = (int) itemView.getTag();
            mEvtRecyclerView.onEvtRecyclerViewLongClick(focus, position, mSuggestions.get(position));
        }
        // Returning false leaves the event unconsumed; the flag makes the following onClick do
        // nothing except clear it.
        wasLongPress = true;
        return false;
    }
}
