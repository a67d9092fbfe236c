/*
 * Shows the articles of one category in a horizontal RecyclerView and adds a loading footer after
 * the last article. setData installs the category and refreshes the list. onCreateViewHolder and
 * onBindViewHolder build either an article cell or the footer from the view type, and each bound
 * article cell keeps its position and item in the view tag for click handling. When the footer is
 * attached to or detached from the window, the adapter adds a new ProgressBar to it or empties it,
 * and then tells the EvtProgressHolder listener true or false.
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
 * Adaptador horizontal para los articulos de una ClsCategory
 */
public class AdapterCategoryHorizontal extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ClsCategory mCategory;
    private Context mContext;
    private RecyclerViewP.EvtRecyclerView mEvtRecyclerView;
    /**
     * Receives true when the loading footer is attached and false when it is detached.
     */
    private HolderCategory.EvtProgressHolder mEvtProgressHolderInternal;
    /**
     * This is the footer holder most recently created in onCreateViewHolder; addProgress and
     * clearProgress act on it, not on the holder passed to the attach and detach callbacks.
     */
    private HolderProgressBar mHolderProgressBar;
    private ProgressBar pb;//ProgressBar que se coloca dentro del HolderProgressBar mientras esta visible

    public int pos=0;
    /**
     * This is the pending request object for this row; when AdapterVertical recycles the row, it
     * casts this to ConexionUtil, cancels it and sets it back to null.
     */
    public Object conexionUtil=null;

    /**
     * AdapterVertical sets this true when the enclosing category row is bound and false when that
     * row is recycled.
     */
    public boolean isLiving;

    /**
     * Constructor
     * @param activity contexto del adaptador
     */
    public AdapterCategoryHorizontal(Context activity, RecyclerViewP.EvtRecyclerView lis, HolderCategory.EvtProgressHolder holderProgressBar){
        this.mContext=activity;
        mEvtRecyclerView = lis;
        mEvtProgressHolderInternal = holderProgressBar;
    }

    public ClsCategory getCategory(){
        return this.mCategory;
    }

    public boolean setData(ClsCategory category){
        // Passing the same category instance again returns false without notifying; any other
        // category replaces the current one and triggers a full refresh.
        if(mCategory == category && mCategory.mArticles == category.mArticles)return false;
        mCategory = category;
        notifyDataSetChanged();
        return true;//si hubo cambios devuelve true
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case ClsHolder.TYPE_HOLDER_ARTICLE://articulo
                view = inflater.inflate(HolderArticleHorizontal.xml, parent, false);
                RecyclerView.ViewHolder rvh = new HolderArticleHorizontal(context,view,mEvtRecyclerView);
                return rvh;
            // View type of the loading footer; getItemViewType returns it for the last position.
            case -92839://footer de cargando
                view = inflater.inflate(HolderProgressBar.xml_horizontal, parent, false);
                mHolderProgressBar = new HolderProgressBar(mContext,view);
                return mHolderProgressBar;
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof  HolderArticleHorizontal) {
            HolderArticleHorizontal vh = (HolderArticleHorizontal) holder;
            // Positions below the footer map one to one onto mArticles indices because the footer
            // always comes last.
            ClsHolder item = this.mCategory.mArticles.get(position);
            vh.setInfo((ClsArticle) item.getmClass());
            Object obj = holder.itemView.getTag();
            // The tag pairs position and item; HolderArticleHorizontal.onClick reads index 0 as
            // the position and index 1 as the item. A recycled cell reuses its existing array
            // instead of getting a new one.
            if(obj == null)holder.itemView.setTag(new Object[]{position,item});
            else{
                Object[] objs = (Object[])obj;
                objs[0] = position;
                objs[1] = item;
                holder.itemView.setTag(objs);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer: 0 articles give a count of 1 (footer only), and 3 articles
        // give 4 with the footer at position 3.
        return (this.mCategory.mArticles.size()==0)?1:this.mCategory.mArticles.size()+1;
    }

    @Override
    public int getItemViewType(int position){
        // The last position is the footer; every other position takes the type stored in its
        // ClsHolder. For example, with 3 articles, position 3 is the footer and position 1 uses
        // mArticles.get(1).getType().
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
            // Exceptions from the footer view or the listener are caught here and ignored.
            if (holder instanceof HolderProgressBar) {
                addProgress();
                if (mEvtProgressHolderInternal != null)mEvtProgressHolderInternal.onEvtProgressHolder(true);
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
                if(mEvtProgressHolderInternal !=null)mEvtProgressHolderInternal.onEvtProgressHolder(false);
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
     * This is public, so callers can also remove the spinner directly; it does nothing until a
     * footer holder has been created.
     */
    public void clearProgress(){
        if(mHolderProgressBar == null)return;
        try {
            mHolderProgressBar.container.removeAllViews();
            pb = null;
        }catch (Exception e){}
    }
}
