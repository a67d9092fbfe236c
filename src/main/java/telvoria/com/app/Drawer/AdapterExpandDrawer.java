/*
 * Backs an AdapterView with a tree of drawer entries, showing only roots and entries whose every
 * ancestor is expanded. The full tree is kept flat in list and the visible subset in filtered;
 * getCount, getItem and getView read filtered, and each row's view comes from the item itself.
 * toggle flips one item's expanded flag, and the shown rows change only after getFilter().filter()
 * recomputes filtered off the main thread and notifies the adapter.
 */
package telvoria.com.app.Drawer;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdapterExpandDrawer extends BaseAdapter{
    List<HolderExpandDrawer> list;


    List<EvtExpandDrawer> filtered;

    public void setFiltered(ArrayList<EvtExpandDrawer> filtered) {
        this.filtered = filtered;
    }

    public AdapterExpandDrawer(List<HolderExpandDrawer> list) {
        this.list = list;
        this.filtered = filterItems();
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public EvtExpandDrawer getItem(int position) {
        return filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView();
    }

    /**
     * Get Filter
     */
    public NLevelFilter getFilter(){
        return new NLevelFilter();
    }

    /**
     * Filter Items: keeps roots and the items whose ancestors are all expanded
     */
    public List<EvtExpandDrawer> filterItems() {
        List<EvtExpandDrawer> toInclude = new ArrayList<>();
        for (EvtExpandDrawer holderExpandDrawer : this.list) {
            if (holderExpandDrawer.getParent() == null){
                toInclude.add(holderExpandDrawer);
                continue;
            }
            // Walks up from the item: reaching a null parent means every ancestor was expanded, so
            // the item is kept, while the first collapsed ancestor drops it. For C under B under
            // root A, C shows only when A and B are both expanded.
            EvtExpandDrawer parent = holderExpandDrawer;
            while (true) {
                parent = parent.getParent();
                if (parent == null) {toInclude.add(holderExpandDrawer); break;}
                if (!parent.isExpanded()) break;
            }
        }
        return toInclude;
    }

    /**
     * Toogle
     */
    public void toggle(int position) {
        // position indexes the visible rows, and only the flag changes here; run the filter
        // afterwards so filtered reflects the new state.
        filtered.get(position).toggle();
    }

    public class NLevelFilter{
        /**
         * constructor
         */
        public NLevelFilter(){}

        /**
         * Iniciar filtro
         */
        public void filter(){
            // filterItems runs on a background thread, and its ArrayList result reaches
            // onPostExecute on the main thread, where filtered is replaced and the view notified.
            AsyncFilter filterAsync = new AsyncFilter();
            filterAsync.execute();
        }

        /**
         * Async Filter
         */
        class AsyncFilter extends AsyncTask<Void,Void,ArrayList<EvtExpandDrawer> > {
            @Override
            protected ArrayList<EvtExpandDrawer> doInBackground(Void... params) {
                return (ArrayList<EvtExpandDrawer>)filterItems();
            }

            @Override
            protected void onPostExecute(ArrayList<EvtExpandDrawer> result) {
                setFiltered(result);
                notifyDataSetChanged();
            }
        }
    }
}
