package telvoria.com.app.Views.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView usable from layouts. It also holds EvtRecyclerView, the callback the holders call
 * when a row is tapped, long pressed or its switch changes. Loading more is not done here: the
 * adapters report it when their HolderProgressBar footer is attached (EvtHolderProgressBar).
 */
public class RecyclerViewP extends RecyclerView {

    public RecyclerViewP(Context context) {
        super(context);
    }

    public RecyclerViewP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewP(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface EvtRecyclerView {
        /**
         * A row (or one of its buttons) was tapped. view is the tapped view, position the row's
         * adapter position and data its item (a ClsHolder, ClsSuggestion, ClsCategory or null for
         * the tabs).
         */
        void onEvtRecyclerViewClick(View view, int position, Object data);

        /**
         * A row was long pressed; same arguments as onEvtRecyclerViewClick.
         */
        void onEvtRecyclerViewLongClick(View view, int position, Object data);

        /**
         * The switch of a category row changed. data is the row's horizontal adapter and isOn the
         * new state.
         */
        void onEvtSwitch(View view, int position, Object data, boolean isOn);
    }
}
