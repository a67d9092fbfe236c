package telvoria.com.app.Main.Holders;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.jsoup.Jsoup;

import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.R;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

/**
 * Clase para el layout holder_article_vertical.xml
 */
public class HolderArticleVertical extends RecyclerView.ViewHolder implements View.OnClickListener{

    public static int xml = R.layout.holder_article_vertical;

    private Context context;

    protected TextView txtTitle;//titulo de la noticia
    protected TextView txtDescription;//descripcion corta de la noticia
    protected TextView txtCategory;//categoria de la noticia
    protected ViewGroup focus;//le doy foco al row para que se marque
    private ImageView mImageView;

    private boolean wasLongPress = false;
    private RecyclerViewP.EvtRecyclerView mEvtRecyclerView;
    ArrayList<ClsHolder> mHolders;
    /**
     * Constructor
     * @param activity contexto del holder
     */
    public HolderArticleVertical(Context activity, View v, RecyclerViewP.EvtRecyclerView lis, ArrayList<ClsHolder> holders){
        super(v);
        context = activity;
        // The list is kept by reference, not copied. onClick indexes it with the bound position,
        // so it must be the same list the adapter binds from.
        mHolders = holders;
        mEvtRecyclerView = lis;
        //extraigo los apuntadores a los diferentes elementos de la vista
        txtTitle = (TextView)v.findViewById(R.id.txtTitle);
        txtDescription = (TextView)v.findViewById(R.id.txtDescription);
        // The category label lives in the view with id txtTitle2.
        txtCategory = (TextView)v.findViewById(R.id.txtTitle2);
        focus = (ViewGroup) v.findViewById(R.id.itemFocus);
        mImageView = (ImageView) v.findViewById(R.id.mImageView);
        //registro un listener para este item row
        focus.setOnClickListener(this);
    }
    //asigna la informacion del articulo a la vista
    public void setInfo( ClsArticle article) {
        try{
            txtTitle.setText(stripHtml(article.getTitle()));
        }
        catch (Exception e){
            txtTitle.setText(article.getTitle());
        }
        try {
            // The name is upper-cased before stripping. The fallback shows the upper-cased raw
            // name.
            txtCategory.setText(stripHtml(article.getCategoryName().toUpperCase()));
        }
        catch (Exception e){
            txtCategory.setText(article.getCategoryName().toUpperCase());
        }
        try{
            txtDescription.setText(stripHtml(article.getAbstract_()));
        }
        catch (Exception e){
            txtDescription.setText(article.getAbstract_());
        }
        // Uses the full image here, unlike the horizontal holder, which uses the scaled one.
        Picasso.with(context).load(Uri.parse(article.getImage())).into(mImageView);
    }

    public String stripHtml(String html) {
        // Jsoup returns only the text content, with tags removed, entities decoded and whitespace
        // collapsed.
        org.jsoup.nodes.Document doc = Jsoup.parse(html);
        return doc.text();
    }

    @Override
    public void onClick(View view) {
        if(mEvtRecyclerView != null){
            // The position comes from the Integer tag set in the adapter's onBindViewHolder and is
            // used directly as an index into mHolders.
            int position = (Integer)itemView.getTag();
            ClsHolder item = mHolders.get(position);
            mEvtRecyclerView.onEvtRecyclerViewClick(focus,position,item);
        }
    }
}
