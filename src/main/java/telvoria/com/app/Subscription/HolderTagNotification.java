/*
 * Binds one subscription row: the category name, a switch for its check flag, and a language
 * spinner over the shared languages list, where each ClsSuggestion wraps a ClsCountry. User
 * changes go to EvtNotifications with the row position from itemView's tag and the ClsCategory
 * from the shared holder list. setInfo detaches both listeners while it writes state, and the init
 * flag swallows the report the spinner sends after a programmatic move. As a result, only user
 * choices update the category's lan.
 */
package telvoria.com.app.Subscription;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsCountry;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.R;
import telvoria.com.app.Views.Spinner.CustomAdapter;

public class HolderTagNotification extends RecyclerView.ViewHolder implements View.OnClickListener{

    public static int xml = R.layout.holder_tag_notification;
    private EvtNotifications mEvtNotifications;
    protected TextView txt;
    protected android.view.ViewGroup focus;
    protected SwitchCompat switchCompat;
    private Context context;
    private ArrayList<ClsHolder> mHolders;
    private ArrayList<ClsSuggestion> languages;
    private Spinner mSpinner;
    private boolean init;
    private CustomAdapter adapter;



    public HolderTagNotification(Context context, View v, EvtNotifications listen, ArrayList<ClsHolder> holders, ArrayList<ClsSuggestion> languages) {
        super(v);
        this.context = context;
        mHolders = holders;
        this.mEvtNotifications = listen;
        this.languages = languages;
        txt = (TextView) v.findViewById(R.id.txtTitle);
        focus = (ViewGroup) v.findViewById(R.id.itemFocus);
        switchCompat = (SwitchCompat) v.findViewById(R.id.compatSwitch);

        focus.setOnClickListener(this);

        mSpinner = (Spinner) v.findViewById(R.id.spinner);

        adapter = new CustomAdapter(context, R.layout.spinner_row, languages);

        // The spinner adapter is built once per holder over the shared languages list and reused
        // across binds.
        mSpinner.setOnItemSelectedListener(null);

        mSpinner.setAdapter(adapter);

        // Makes the first onItemSelected call in this holder's lifetime be ignored. setInfo sets it
        // again when a rebind moves the selection.
        init = true;
    }



    public void setInfo(ClsCategory category) {
        txt.setText(category.getName());
        // Detaching first keeps setChecked from firing onEvtSwitch for a value that came from the
        // model.
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setChecked(category.isCheck());
        switchCompat.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mSpinner.setOnItemSelectedListener(null);
        // posSelected is cached on the category so later binds skip the language search;
        // onItemSelected clears it after a language change.
        if (category.posSelected == -1) {
            category.posSelected = getPosLan(category);
        }
        // The spinner reports a moved selection later, once the listener is back, so that report
        // is skipped like the first one.
        init = init || mSpinner.getSelectedItemPosition() != category.posSelected;
        mSpinner.setSelection(category.posSelected);
        mSpinner.setOnItemSelectedListener(onItemSelectedListener);
    }

    /**
     * Linear search for the first country whose getLan equals the category's lan; it returns 0
     * when none matches, so the spinner then shows the first language.
     */
    private int getPosLan(ClsCategory  category) {
        String lang = category.getLan();
        for (int k = 0 ; k < languages.size() ; k ++){
            if (((ClsCountry)languages.get(k).getmClass()).getLan().equals(lang)){
                return k;
            }
        }
       return 0;
    }

    @Override
    public void onClick(View v) {
        if (mEvtNotifications != null) {
            int position = (int) itemView.getTag();
            mEvtNotifications.onEvtRecyclerViewClick(focus, position, mHolders.get(position).getmClass());
        }
    }

    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener(){

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if(!init){
                // position indexes languages, the same list the spinner adapter shows.
                ClsCountry country = (ClsCountry) languages.get(position).getmClass();
                int posCat =  (int) itemView.getTag();
                ClsCategory category = (ClsCategory) mHolders.get(posCat).getmClass();
                category.posSelected = -1;
                // lan becomes the acronym without its first character and is set before the
                // callback, so the listener sees the new value; posSelected is cleared so the next
                // bind recomputes it from that lan.
                category.setLan(country.getAcronym().substring(1));
                if (mEvtNotifications != null) {
                    mEvtNotifications.onEvtSpinner(focus, posCat, category, country);
                }
            }else{
                init = false;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mEvtNotifications != null) {
                int position = (int) itemView.getTag();
                // Passes itemView rather than focus as the view, unlike the other two callbacks.
                mEvtNotifications.onEvtSwitch(itemView, position, mHolders.get(position).getmClass(), isChecked);
            }
        }
    };


}
