package telvoria.com.app.Subscription;

import android.view.View;

import telvoria.com.app.Models.ClsCountry;

/**
 * Callbacks from HolderTagNotification. category is the ClsCategory at that position.
 */
public interface EvtNotifications {
    void onEvtRecyclerViewClick (View view, int position, Object category);
    void onEvtSwitch (View view, int position, Object category, boolean isCheck);
    void onEvtSpinner (View view, int position, Object category, ClsCountry clsCountry);
}
