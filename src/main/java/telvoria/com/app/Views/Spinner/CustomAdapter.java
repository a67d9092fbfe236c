package telvoria.com.app.Views.Spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.R;

/**
 * Country spinner adapter. The closed spinner and its drop-down rows both use the given layout,
 * showing the suggestion's text in `txt` and its icon, looked up by name in mipmap, in `img`.
 */
public class CustomAdapter extends ArrayAdapter<ClsSuggestion> {

    private Context context;
    private LayoutInflater inflater;
    private int resource;
    private ArrayList<ClsSuggestion> mSuggestions;

    public CustomAdapter(Context context, int resource, ArrayList<ClsSuggestion> mSuggestions) {
        super(context, resource, mSuggestions);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.mSuggestions = mSuggestions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }
        ClsSuggestion mSuggestion = mSuggestions.get(position);
        ((TextView) convertView.findViewById(R.id.txt)).setText(mSuggestion.getText());
        // An unknown icon name gives 0, which leaves the image empty.
        int resID = context.getResources().getIdentifier(mSuggestion.getIcon(), "mipmap", context.getPackageName());
        ((ImageView) convertView.findViewById(R.id.img)).setImageResource(resID);
        return convertView;
    }
}
