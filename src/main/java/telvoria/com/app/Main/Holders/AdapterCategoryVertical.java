/*
 * Shows the articles of one category in a vertical RecyclerView. The list can also hold a tabs
 * row, and a loading footer is always added at the end. The category is installed either with a
 * full refresh or silently, and typeSearch is passed to tab cells. Article cells get the current
 * article list on each bind and keep their position as the view tag, so clicks can find the item.
 * When the footer is attached or detached, a ProgressBar is added or removed and the
 * EvtHolderProgressBar listener is called with code 0 or 1, this adapter and the current category.
 */
package telvoria.com.app.Main.Holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Views.RecyclerView.HolderProgressBar;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

/**
 * Adaptador vertical para los articulos de una ClsCategory
 */
public class AdapterCategoryVertical extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ClsCategory mCategory;
    private Context mContext;
    private RecyclerViewP.EvtRecyclerView mEvtRecyclerView;
    /**
     * Called with code 0 when the footer is attached and 1 when it is detached, together with this
     * adapter and the current category.
     */
    private HolderProgressBar.EvtHolderProgressBar mEvtHolderProgressBar;
    /**
     * The footer holder most recently created in onCreateViewHolder; the progress helpers act on
     * this instance.
     */
    private HolderProgressBar mHolderProgressBar;
    private ProgressBar pb;//ProgressBar que se coloca dentro del HolderProgressBar mientras esta visible
    /**
     * Search type given to every HolderTabs cell, both when it is created and on each bind; it
     * stays -1 until setTypeSearch is called.
     */
    private int typeSearch = -1;

    /**
     * Constructor
     * @param activity contexto del adaptador
     */
    public AdapterCategoryVertical(Context activity,RecyclerViewP.EvtRecyclerView lis,HolderProgressBar.EvtHolderProgressBar holderProgressBar){
        this.mContext=activity;
        mEvtRecyclerView = lis;
        mEvtHolderProgressBar = holderProgressBar;
    }

    /**
     * The value is only stored; tab cells already on screen show it only after they are bound
     * again.
     */
    public void setTypeSearch(int typeSearch){
        this.typeSearch = typeSearch;
    }

    public ClsCategory getCategory(){
        return this.mCategory;
    }

    public void setData(ClsCategory category){
        // Passing the same category instance again does nothing; any other category replaces the
        // current one and refreshes the whole list.
        if(mCategory == category && mCategory.mArticles == category.mArticles)return;
        mCategory = category;
        notifyDataSetChanged();
    }

    public void setData(ClsCategory category,boolean addToTail){//solo reemplaza la categoria, sin notificar cambios
        // RecyclerView learns of the new category only through a notify call made by the caller,
        // yet getItemCount and getItemViewType read it right away.
        mCategory = category;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case ClsHolder.TYPE_HOLDER_ARTICLE://news
                view = inflater.inflate(HolderArticleVertical.xml, parent, false);
                // The holder keeps this list reference and uses it to look up items on click. A
                // later setData may install another category, so each bind hands it the current
                // list.
                RecyclerView.ViewHolder rvh = new HolderArticleVertical(context,view,mEvtRecyclerView,mCategory.mArticles);
                return rvh;
            // View type of the loading footer; getItemViewType returns it for the last position.
            case -92839://footer de cargando
                view = inflater.inflate(HolderProgressBar.xml, parent, false);
                mHolderProgressBar = new HolderProgressBar(mContext,view);
                return mHolderProgressBar;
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
        if (holder instanceof HolderArticleVertical) {//diferenciar tipo de vista
            HolderArticleVertical vh = (HolderArticleVertical) holder;
            vh.mHolders = this.mCategory.mArticles;
            vh.setInfo((ClsArticle)this.mCategory.mArticles.get(position).getmClass());
            // Plain Integer tag; HolderArticleVertical.onClick unboxes it and looks the item up in
            // mHolders.
            holder.itemView.setTag(position);
        }
        else if(holder instanceof HolderTabs) {
            ((HolderTabs) holder).setInfo(typeSearch);
        }
    }

    @Override
    public int getItemCount() {
        // With no category yet, the list is empty and not even the footer is shown.
        if(this.mCategory == null)return 0;
        // Adds one slot for the footer: 0 articles give 1 (footer only), and 5 give 6 with the
        // footer at position 5.
        return (this.mCategory.mArticles.size()==0)?1:this.mCategory.mArticles.size()+1;
    }

    @Override
    public int getItemViewType(int position){
        // The last position is always the footer; any other position uses the type of its
        // ClsHolder, so tabs and articles can be mixed in one list.
        return ((position+1)==getItemCount())?-92839:(this.mCategory.mArticles.size()>0)?this.mCategory.mArticles.get(position).getType():-1;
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
                // The footer is filled with a spinner before the listener hears code 0, so a load
                // started from the callback starts with the spinner already showing.
                addProgress();
                if (mEvtHolderProgressBar != null) {
                    mEvtHolderProgressBar.onEvtHolderProgressBar(0,this,mCategory);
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
                // The spinner is removed first, then the listener is told with code 1 that the
                // footer left the window.
                clearProgress();
                if(mEvtHolderProgressBar!=null){
                    mEvtHolderProgressBar.onEvtHolderProgressBar(1,this,mCategory);
                }
            }
        }
        catch (Exception e){}
    }

    private void addProgress(){
        if(mHolderProgressBar == null)return;
        try {
            pb = new ProgressBar(mContext);
            // Emptying the container first keeps at most one ProgressBar in it when the footer is
            // attached again.
            mHolderProgressBar.container.removeAllViews();
            mHolderProgressBar.container.addView(pb);
        }catch (Exception e){}
    }

    /**
     * This is public so callers can hide the spinner directly; it does nothing until a footer
     * holder exists.
     */
    public void clearProgress(){
        if(mHolderProgressBar == null)return;
        try {
            mHolderProgressBar.container.removeAllViews();
            pb = null;
        }catch (Exception e){}
    }
}
