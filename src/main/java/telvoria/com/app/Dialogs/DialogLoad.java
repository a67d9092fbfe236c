/*
 * Shows a loading dialog inflated from dialog_load, with no title bar and a transparent window
 * background, that the user cannot cancel; setText replaces the message in its txt view once that
 * view exists.
 */
package telvoria.com.app.Dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import telvoria.com.app.R;

public class DialogLoad extends BaseDialog{
    public static String TAG = "DialogLoad";

    /**
     * Constructor
     */
    public DialogLoad() {}

    /**
     * Create Instance
     */
    public static DialogLoad newInstance() {
        DialogLoad dialog = new DialogLoad();
        dialog.setArgs();
        // Retaining the instance keeps the same dialog object across configuration changes, so a
        // caller's reference stays valid.
        dialog.setRetainInstance(true);
        return dialog;
    }

    /**
     * Set Argumets
     */
    public void setArgs() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_load, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDialog();
    }

    /**
     * Config Dialog
     */
    private void initDialog(){
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With cancelable off, back presses and outside taps leave the dialog open until code
        // dismisses it.
        setCancelable(false);

    }

    /**
     * Only works after onCreateView has run, because the TextView is looked up in the inflated
     * view.
     */
    public void setText(String s){
        ((TextView) getView().findViewById(R.id.txt)).setText(s);
    }
}
