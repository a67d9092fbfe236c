/*
 * Shows a mixed vertical list of ClsHolder items (category rows, articles, live scores, tabs and
 * an empty view) from one shared ArrayList, and adds a loading footer at the end.
 * onCreateViewHolder picks the holder and layout from each item's type, and onBindViewHolder fills
 * it and stores the position as the view tag. Category rows contain their own horizontal adapter:
 * binding marks it as living, and recycling marks it as not living and cancels its pending
 * connection. Attaching the footer shows a spinner and calls the EvtHolderProgressBar listener
 * with code 0 and the holder; detaching removes the spinner and sends code 1 with null.
 */
package telvoria.com.app.Main.Holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.R;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Views.RecyclerView.HolderProgressBar;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

//adaptador vertical para una lista de ClsHolder de varios tipos
public class AdapterVertical extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final Context mContext;
    /**
     * When true and the list is empty, the count drops to 0, so not even the loading footer shows.
     */
    public boolean saveInstanceIsNull = false;
    /**
     * The same list reference is given to HolderArticleVertical and HolderLiveScore, so those
     * holders see any later change to it.
     */
    private ArrayList<ClsHolder> mData;//aqui se guardan todos los datos

    private RecyclerViewP.EvtRecyclerView mEvtRecyclerView;
    private HolderProgressBar.EvtHolderProgressBar mEvtHolderProgressBar;
    /**
     * The footer holder most recently created; the progress helpers act on this instance, not on
     * the holder given to the attach callbacks.
     */
    private HolderProgressBar mHolderProgressBar;
    private ProgressBar pb;//ProgressBar que se coloca dentro del HolderProgressBar mientras esta visible
    /**
     * Passed to HolderTabs at creation and on every bind; it stays -1 until setTypeSearch is
     * called.
     */
    private int typeSearch = -1;
    /**
     * Constructor
     * @param activity contexto del adaptador
     */
    public AdapterVertical(Context activity, ArrayList<ClsHolder> ArrayData, RecyclerViewP.EvtRecyclerView lis, HolderProgressBar.EvtHolderProgressBar holderProgressBar){
        this.mContext=activity;
        mEvtRecyclerView = lis;
        mEvtHolderProgressBar = holderProgressBar;
        mData = ArrayData;
    }

    public void setTypeSearch(int typeSearch){
        this.typeSearch = typeSearch;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Inflates with the adapter's own context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case ClsHolder.TYPE_HOLDER_CATEGORY://categoria
                view = inflater.inflate(HolderCategory.xml, parent, false);
                // Category rows also get the progress listener so they can pass it to their nested
                // horizontal list.
                RecyclerView.ViewHolder rvh = new HolderCategory(view,mEvtRecyclerView,mEvtHolderProgressBar);
                return rvh;
            case ClsHolder.TYPE_HOLDER_ARTICLE://news
                view = inflater.inflate(HolderArticleVertical.xml, parent, false);
                rvh = new HolderArticleVertical(mContext,view,mEvtRecyclerView,mData);
                return rvh;
            case -92839://footer de cargando
                view = inflater.inflate(HolderProgressBar.xml, parent, false);
                mHolderProgressBar = new HolderProgressBar(mContext,view);
                return mHolderProgressBar;
            // View type -1 gets an empty placeholder cell.
            case -1://vista vacia
                view = inflater.inflate(HolderNullView.xml, parent, false);
                rvh = new HolderNullView(view);
                return rvh;
            case ClsHolder.TYPE_HOLDER_LIVESCORE://livescore
                view = inflater.inflate(HolderLiveScore.xml, parent, false);
                rvh = new HolderLiveScore(mContext,view,mEvtRecyclerView,mData);
                return rvh;
            case ClsHolder.TYPE_HOLDER_TABS://tabs
                view = inflater.inflate(HolderTabs.xml, parent, false);
                HolderTabs vh = new HolderTabs(view,mEvtRecyclerView,typeSearch);
                return vh;
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        if(holder instanceof HolderCategory){
            // The position tag lets handlers that read the row's tag find the item in mData.
            holder.itemView.setTag(position);
            HolderCategory vh = (HolderCategory) holder;
            ClsCategory category = (ClsCategory) mData.get(position).getmClass();
            // Marks the nested adapter as in use before it receives the new category;
            // onViewRecycled sets this flag back to false.
            vh.horizontalAdapter.isLiving = true;
            vh.setInfo(category);
        }
        else if(holder instanceof  HolderArticleVertical){
            ((HolderArticleVertical) holder).setInfo((ClsArticle) mData.get(position).getmClass());
            holder.itemView.setTag(position);
        }
        else if(holder instanceof  HolderLiveScore){
            HolderLiveScore vh = (HolderLiveScore) holder;
            vh.setInfo((ClsArticle) mData.get(position).getmClass());
            // Rows alternate background colors: position 0 is white, 1 uses back_livescore, 2 is
            // white again, and so on.
            if(position%2==0)vh.itemView.setBackgroundResource(android.R.color.white);
            else vh.itemView.setBackgroundResource(R.color.back_livescore);
            holder.itemView.setTag(position);
        }
        else if(holder instanceof HolderTabs){
            ((HolderTabs) holder).setInfo(typeSearch);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Leaving a category row stops its nested list from being treated as active and cancels
        // any request it still has in flight. Failures while cancelling are ignored.
        if(holder instanceof HolderCategory){
            HolderCategory vh = (HolderCategory) holder;
            vh.horizontalAdapter.isLiving = false;
            if(vh.horizontalAdapter.conexionUtil!=null){
                try {
                    ((ConexionUtil)vh.horizontalAdapter.conexionUtil).cancel();
                    vh.horizontalAdapter.conexionUtil = null;
                    Log.e("RECYCLED","canceled conexion");
                }catch (Exception e){}
            }
        }
        // Category cleanup runs before the framework finishes recycling the holder.
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        if(mData == null){
            return 0;
        }
        // An empty list shows only the loading footer (count 1) unless saveInstanceIsNull is set,
        // in which case it shows nothing (count 0).
        if(mData.size()==0){
            if(saveInstanceIsNull)return 0;//si es null no mostrar nada
            return 1;//si no hay datos solo se muestra el footer de cargando
        }
        // For example, 4 items give a count of 5, with the footer at position 4.
        return mData.size()+1;//agregar uno en el tail para el footer de cargando
    }

    @Override
    public int getItemViewType(int position){
        // The last position is the footer; any other position uses its ClsHolder type. With 2
        // items, position 2 is the footer and position 0 uses mData.get(0).getType().
        return ((position+1)==getItemCount())?-92839:(mData.size()>0)?mData.get(position).getType():-1;
    }

    /**
     * Muestra el progreso y avisa cuando el footer de cargando se adjunta
     * @param holder Objeto ViewHolder
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        //noinspection EmptyCatchBlock
        try {
            if (holder instanceof HolderProgressBar) {
                addProgress();
                if (mEvtHolderProgressBar != null) {
                    // On attach, the listener gets code 0 and the footer holder itself; on detach,
                    // it gets code 1 and null.
                    mEvtHolderProgressBar.onEvtHolderProgressBar(0,this,holder);
                }
            }
        }
        catch (Exception e){}
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        try{
            if(holder instanceof HolderProgressBar) {
                clearProgress();
                if(mEvtHolderProgressBar!=null){
                    mEvtHolderProgressBar.onEvtHolderProgressBar(1,this,null);
                }
            }
        }
        catch (Exception e){}
    }

    private void addProgress(){
        // Does nothing until a footer holder has been created; emptying the container first keeps
        // at most one spinner in it.
        if(mHolderProgressBar == null)return;
        try {
            pb = new ProgressBar(mContext);
            mHolderProgressBar.container.removeAllViews();
            mHolderProgressBar.container.addView(pb);
        }catch (Exception e){}
    }

    /**
     * Public so callers can hide the spinner, for example once loading is done; it does nothing if
     * no footer holder exists.
     */
    public void clearProgress(){
        if(mHolderProgressBar == null)return;
        try {
            mHolderProgressBar.container.removeAllViews();
            pb = null;
        }catch (Exception e){}
    }
}
