package telvoria.com.app.Main.Holders;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.R;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

/**
 * Clase para el layout holder_article_horizontal.xml
 */
public class HolderArticleHorizontal extends RecyclerView.ViewHolder implements View.OnClickListener{

    /**
     * Layout resource inflated by AdapterCategoryHorizontal for view type 3.
     */
    public static int xml = R.layout.holder_article_horizontal;

    private Context context;

    protected TextView txtTitle;//titulo de la noticia
    protected ViewGroup focus;//le doy foco al row para que se marque
    private ImageView mImageView;

    private boolean wasLongPress = false;
    private RecyclerViewP.EvtRecyclerView mEvtRecyclerView;
    /**
     * Constructor
     * @param activity contexto del holder
     */
    public HolderArticleHorizontal(Context activity,View v, RecyclerViewP.EvtRecyclerView lis){
        super(v);
        context = activity;
        mEvtRecyclerView = lis;
        //extraigo los apuntadores a los diferentes elementos de la vista
        txtTitle = (TextView)v.findViewById(R.id.txtTitle);
        focus = (ViewGroup) v.findViewById(R.id.itemFocus);
        mImageView = (ImageView) v.findViewById(R.id.img);
        //registro un listener para este item row
        focus.setOnClickListener(this);
    }
    //asigna la informacion del articulo a la vista
    public void setInfo( ClsArticle article) {
        try{
            // If stripping the markup throws, the raw title is shown instead.
            txtTitle.setText(stripHtml(article.getTitle()));
        }
        catch (Exception e){
            txtTitle.setText(article.getTitle());
        }
        // Loads the scaled image variant into the view.
        Picasso.with(context).load(Uri.parse(article.getImageScale())).into(mImageView);
    }

    public String stripHtml(String html) {
        // Tags are dropped and entities decoded, leaving plain text.
        return Html.fromHtml(html).toString();
    }

    @Override
    public void onClick(View view) {
        if(mEvtRecyclerView != null){
            // The tag must be the {Integer position, item} array set in
            // AdapterCategoryHorizontal.onBindViewHolder. Any other shape fails the cast.
            Object[] objs = (Object[])itemView.getTag();
            mEvtRecyclerView.onEvtRecyclerViewClick(focus,(Integer)objs[0],objs[1]);
        }
    }
}
