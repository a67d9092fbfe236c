package telvoria.com.app.Views.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import telvoria.com.app.R;

/**
 * Loading row at the end of the lists. The adapters put a ProgressBar in container when the row
 * is attached and clear it when it is detached.
 */
public class HolderProgressBar extends RecyclerView.ViewHolder {

    /**
     * Footer of the vertical lists.
     */
    public static int xml = R.layout.holder_progress_bar;
    /**
     * Footer of the horizontal lists (AdapterCategoryHorizontal).
     */
    public static int xml_horizontal = R.layout.holder_progress_bar_horizontal;

    private Context context;

    public ViewGroup container;//aqui va el ProgressBar

    public HolderProgressBar(Context context, View v) {
        super(v);
        this.context = context;
        container = (ViewGroup) v.findViewById(R.id.container);
    }

    /**
     * Sent by the adapters: requestCode 0 when the loading row is attached (load the next page),
     * 1 when it is detached.
     */
    public interface EvtHolderProgressBar {
        void onEvtHolderProgressBar(int requestCode, RecyclerView.Adapter adapter, Object data);
    }
}
