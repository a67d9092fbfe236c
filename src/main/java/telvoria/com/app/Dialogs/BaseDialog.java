package telvoria.com.app.Dialogs;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs. cancelDialog closes the dialog; it allows state loss because the
 * callers close it from server replies, which may arrive after the activity saved its state.
 */
public class BaseDialog extends DialogFragment {

    public void cancelDialog() {
        dismissAllowingStateLoss();
    }
}
