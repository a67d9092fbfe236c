/*
 * Shows a search header with two tabs, keeping one of tab_onTelvoria and tab_onTheWeb visible
 * according to typeSearch. Both buttons report to EvtRecyclerView with position 0 and null data,
 * so the clicked view is what tells them apart.
 */
package telvoria.com.app.Main.Holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.R;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

public class HolderTabs extends RecyclerView.ViewHolder implements View.OnClickListener {

    private RecyclerViewP.EvtRecyclerView mEvtRecyclerView;
    public static int xml = R.layout.tabs_search;

    private View tab_onTelvoria, tab_onTheWeb;

    /**
     * 0 shows the onTelvoria tab; any other value shows onTheWeb.
     */
    private int typeSearch = 0;

    public HolderTabs(View view, RecyclerViewP.EvtRecyclerView mEvtRecyclerView, int type) {
        super(view);
        // The constructor stores the type without calling selectTabs, so tab visibility follows
        // the layout until setInfo runs.
        this.typeSearch = type;
        this.mEvtRecyclerView = mEvtRecyclerView;

        tab_onTelvoria = view.findViewById(R.id.tab_onTelvoria);
        tab_onTheWeb = view.findViewById(R.id.tab_onTheWeb);

        View btnOnTelvoria = view.findViewById(R.id.btnOnTelvoria);
        View btnOnTheWeb = view.findViewById(R.id.btnOnTheWeb);

        btnOnTelvoria.setOnClickListener(this);
        btnOnTheWeb.setOnClickListener(this);
    }

    public void setInfo(int type) {
        this.typeSearch = type;
        selectTabs();
    }

    private void selectTabs() {
        if (typeSearch == ClsCategory.ARTICLES_ON_TELVORIA) {
            tab_onTelvoria.setVisibility(View.VISIBLE);
            tab_onTheWeb.setVisibility(View.GONE);
        } else {
            tab_onTelvoria.setVisibility(View.GONE);
            tab_onTheWeb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.mEvtRecyclerView != null) {
            this.mEvtRecyclerView.onEvtRecyclerViewClick(v, 0, null);
        }
        // typeSearch is not changed here, so this reapplies the stored type; a different tab
        // appears only after setInfo with the new type.
        selectTabs();
    }
}
