/*
 * Binds one category row: an upper-cased title, a horizontal list of the category's items driven
 * by AdapterCategoryHorizontal and, for tag categories only, a switch, its label and a remove
 * button. Title taps, remove taps and switch changes go to the shared EvtRecyclerView with the row
 * position read from itemView's tag, so the caller must tag itemView with an Integer before
 * setInfo or any click. The adapter reports loading through mEvtProgressHolder, which turns it
 * into EvtHolderProgressBar calls carrying the adapter and category.
 */
package telvoria.com.app.Main.Holders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.R;
import telvoria.com.app.Views.RecyclerView.HolderProgressBar;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

public class HolderCategory extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context context;
    private RecyclerViewP.EvtRecyclerView mEvtRecyclerView;
    private HolderProgressBar.EvtHolderProgressBar mEvtHolderProgressBar;
    private RecyclerView horizontalList;
    /**
     * Null until setInfo runs; onClick and the progress callback read it, so setInfo must come
     * before either.
     */
    public ClsCategory category;

    private View switchCompatLayout;
    private SwitchCompat switchCompat;
    private boolean init = true;

    /**
     * Layout for this holder; it must contain every id looked up in the constructor.
     */
    public static int xml = R.layout.holder_category_horizontal;

    public AdapterCategoryHorizontal horizontalAdapter;
    public final TextView title;
    public final TextView txtSwitch;

    private View btnRemoveCarousel;

    public HolderCategory(View view,
                          RecyclerViewP.EvtRecyclerView mEvtRecyclerView,
                          HolderProgressBar.EvtHolderProgressBar mEvtHolderProgressBar) {

        super(view);

        this.mEvtRecyclerView = mEvtRecyclerView;
        this.mEvtHolderProgressBar = mEvtHolderProgressBar;


        context = itemView.getContext();

        title = (TextView) view.findViewById(R.id.txtTitle);
        txtSwitch = (TextView) view.findViewById(R.id.txtSwitch);
        title.setOnClickListener(this);
        txtSwitch.setOnClickListener(this);

        switchCompat = (SwitchCompat) itemView.findViewById(R.id.compatSwitch);
        switchCompatLayout = itemView.findViewById(R.id.compatSwitchLayout);
        horizontalList = (RecyclerView) itemView.findViewById(R.id.recyclerViewHorizontal);
        // Items scroll in one horizontal row, not reversed.
        horizontalList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        btnRemoveCarousel =  itemView.findViewById(R.id.btnRemoveCarousel);

        // Field initializers run before the constructor body, so mEvtProgressHolder, declared
        // further down, is already set when it is handed to the adapter.
        horizontalAdapter = new AdapterCategoryHorizontal(context, mEvtRecyclerView, mEvtProgressHolder);
        horizontalList.setAdapter(horizontalAdapter);

        init = true;

    }

    public void setInfo(ClsCategory _category) {
        category = _category;
        title.setText(category.getName().toUpperCase());
        horizontalAdapter.setData(category);
        // The cast unboxes an Integer tag, so itemView must be tagged before binding.
        horizontalAdapter.pos = (int) itemView.getTag();

        if(category.isTag()) {
            // A checked switch means the category is not on Telvoria; the label is updated to match
            // before the switch is set.
            logicSwitch(!category.isOnTelvoria());
            // Detaching the listener while restoring state keeps the binding of a recycled row
            // from firing onCheckedChanged and sending a switch event the user never made.
            switchCompat.setOnCheckedChangeListener(null);
            switchCompat.setChecked(!category.isOnTelvoria());
            switchCompat.setOnCheckedChangeListener(mOnCheckedChangeListener);
            btnRemoveCarousel.setOnClickListener(this);
            // A recycled row may come from a non-tag category, which hid these.
            switchCompat.setVisibility(View.VISIBLE);
            btnRemoveCarousel.setVisibility(View.VISIBLE);
            txtSwitch.setVisibility(View.VISIBLE);
        }
        else{
            switchCompat.setVisibility(View.GONE);
            btnRemoveCarousel.setVisibility(View.GONE);
            txtSwitch.setVisibility(View.GONE);
        }
    }

    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mEvtRecyclerView != null) {
                // The label is updated first so it already matches when the event goes out; for
                // example, turning the switch on shows onTheWeb and sends isChecked true.
                int pos = (int) itemView.getTag();
                logicSwitch(isChecked);
                mEvtRecyclerView.onEvtSwitch(switchCompat, pos, horizontalAdapter, isChecked);
            }
        }
    };

    /**
     * Checked shows the onTheWeb text; unchecked shows onTelvoria.
     */
    private void logicSwitch(boolean isChecked) {
        if(isChecked){
            txtSwitch.setText(context.getString(R.string.onTheWeb));
        }
        else{
            txtSwitch.setText(context.getString(R.string.onTelvoria));
        }
    }


    @Override
    public void onClick(View v) {
        if(mEvtRecyclerView != null) {
            switch (v.getId()) {
                case R.id.txtTitle:
                    int pos = (int) itemView.getTag();
                    // Title taps are forwarded only for tag categories; other rows ignore them.
                    if(category.isTag()) {
                        mEvtRecyclerView.onEvtRecyclerViewClick(v, pos, category);
                    }
                    break;
                case R.id.txtSwitch:
                    // Tapping the label flips the switch, which fires mOnCheckedChangeListener, so
                    // label taps take the same path as touching the switch.
                    switchCompat.setChecked(!switchCompat.isChecked());
                    break;
                // This listener is attached only in the tag branch of setInfo, and the button is
                // hidden for other categories.
                case R.id.btnRemoveCarousel:
                    pos = (int) itemView.getTag();
                    mEvtRecyclerView.onEvtRecyclerViewClick(v, pos, category);
                    break;
            }

        }
    }

    /**
     * Handed to the horizontal adapter at construction; show true or false maps to the progress
     * codes below.
     */
    public interface EvtProgressHolder{
        void onEvtProgressHolder(boolean show);
    }

    // 0 shows the progress bar, 1 hides it
    private EvtProgressHolder mEvtProgressHolder = new EvtProgressHolder() {
        @Override
        public void onEvtProgressHolder(boolean show) {
            // Both calls pass the adapter; showing adds an array of adapter, category and row tag,
            // while hiding passes just the category.
            if(show){
                mEvtHolderProgressBar.onEvtHolderProgressBar(0, horizontalAdapter, new Object[] { horizontalAdapter, category, itemView.getTag()  });
            }
            else{
                mEvtHolderProgressBar.onEvtHolderProgressBar(1, horizontalAdapter, category);
            }
        }
    };
}
