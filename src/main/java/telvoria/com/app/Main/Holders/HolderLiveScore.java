/*
 * Fills one live-score row with team names, goal counts and Picasso-loaded crest images, and greys
 * the losing side's name. Clicks and long clicks on the focus area go to EvtRecyclerView with the
 * row position from itemView's tag and the item at that index in the shared mHolders list, so the
 * tag must be a valid index. wasLongPress links the two handlers so that a click arriving after a
 * long press is not reported.
 */
package telvoria.com.app.Main.Holders;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.R;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

public class HolderLiveScore extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private RecyclerViewP.EvtRecyclerView mEvtRecyclerView;
    private ArrayList<ClsHolder> mHolders;

    /**
     * Set by onLongClick and cleared by the next onClick, which Android delivers when a long press
     * is not consumed.
     */
    private boolean wasLongPress = false;

    protected TextView txtEquipoLocal;
    protected TextView txtEquipoVisitante;
    protected TextView txtGolesLocal;
    protected TextView txtGolesVisitante;
    protected ImageView imgEquipoLocal;
    protected ImageView imgEquipoVisitante;
    protected ViewGroup focus;

    public static int xml = R.layout.holder_livescore;

    public HolderLiveScore(Context _context,
                           View view,
                           RecyclerViewP.EvtRecyclerView mEvtRecyclerView,
                           ArrayList<ClsHolder> mHolders) {

        super(view);

        this.context = _context;

        this.mHolders = mHolders;
        this.mEvtRecyclerView = mEvtRecyclerView;

        txtEquipoLocal = (TextView) view.findViewById(R.id.txtLocal);
        txtEquipoVisitante = (TextView) view.findViewById(R.id.txtVisitante);
        txtGolesLocal = (TextView) view.findViewById(R.id.txtGolesLocal);
        txtGolesVisitante = (TextView) view.findViewById(R.id.txtGolesVisitante);
        imgEquipoLocal = (ImageView) view.findViewById(R.id.imgEquipoLocal);
        imgEquipoVisitante = (ImageView) view.findViewById(R.id.imgEquipoVisitante);
        focus = (ViewGroup) view.findViewById(R.id.itemFocus);
        focus.setOnClickListener(this);
        focus.setOnLongClickListener(this);

    }

    public void setInfo(ClsArticle article) {
        // Only the local crest name is checked; when it is empty, both crests are hidden together.
        if (article.getEquipo_local_img().length() > 0) {
            // A recycled row may come from a match without crests, which hid them.
            imgEquipoLocal.setVisibility(View.VISIBLE);
            imgEquipoVisitante.setVisibility(View.VISIBLE);
            // Each crest URL is the fixed thumbnail prefix followed by the image name from the
            // article.
            Picasso.with(context).load(Uri.parse("https://img.newsportal.example/thumb_" + article.getEquipo_local_img())).into(imgEquipoLocal);
            Picasso.with(context).load(Uri.parse("https://img.newsportal.example/thumb_" + article.getEquipo_visitante_img())).into(imgEquipoVisitante);
        } else {
            imgEquipoLocal.setVisibility(View.GONE);
            imgEquipoVisitante.setVisibility(View.GONE);
        }

        txtEquipoLocal.setText(article.getEquipo_local());
        txtEquipoVisitante.setText(article.getEquipo_visitante());
        txtGolesLocal.setText("" + article.getGoles_local().toString());
        txtGolesVisitante.setText("" + article.getGoles_visitante().toString());

        // If either score is not a plain integer, parsing throws and both names are shown in
        // black, as for a draw.
        try {
            int local = Integer.parseInt(article.getGoles_local());
            int visi = Integer.parseInt(article.getGoles_visitante());

            // Builds a colour string from the resource int; for example, an opaque int 0xFF808080
            // becomes "#ff808080", which Color.parseColor accepts.
            String hex = "#" + Integer.toHexString(context.getResources().getColor(R.color.gray2));

            // The winner stays black and the loser takes gray2; for example, 2 to 1 greys the
            // visitor, 0 to 3 greys the home side, and 1 to 1 greys neither.
            if (local == visi) {
                txtEquipoLocal.setTextColor(Color.BLACK);
                txtEquipoVisitante.setTextColor(Color.BLACK);
            } else if (local > visi) {
                txtEquipoLocal.setTextColor(Color.BLACK);
                txtEquipoVisitante.setTextColor(Color.parseColor(hex));
            } else {
                txtEquipoVisitante.setTextColor(Color.BLACK);
                txtEquipoLocal.setTextColor(Color.parseColor(hex));
            }
        } catch (Exception e) {
            txtEquipoLocal.setTextColor(Color.BLACK);
            txtEquipoVisitante.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onClick(View v) {
        if (mEvtRecyclerView != null) {
            if (!wasLongPress) {
                int pos = (int) itemView.getTag();
                // focus is passed rather than v; they are the same view, since only focus has this
                // listener.
                mEvtRecyclerView.onEvtRecyclerViewClick(focus, pos, mHolders.get(pos));
            }
        }
        wasLongPress = false;
    }

    @Override
    public boolean onLongClick(View v) {
        if (mEvtRecyclerView != null) {
            int pos = (int) itemView.getTag();
            mEvtRecyclerView.onEvtRecyclerViewLongClick(focus, pos, mHolders.get(pos));
        }
        wasLongPress = true;
        // Returning false leaves the press unconsumed, so onClick still runs on release and then
        // only resets wasLongPress.
        return false;
    }
}
