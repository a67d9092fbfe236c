package telvoria.com.app.Subscription;

import android.view.View;

import telvoria.com.app.Models.ClsCountry;

/**
 * Callbacks from HolderTagNotification. Class is the ClsCategory at that position.
 */
public interface EvtNotifications {
    void onEvtRecyclerViewClick (View view, int position, Object Class);
    void onEvtSwitch (View view, int position, Object Class, boolean isCheck);
    void onEvtSpinner (View view, int position, Object Class, ClsCountry clsCountry);
}
