package telvoria.com.app.Drawer;

import android.view.View;

/**
 * Builds the row view for a node; it is called on every adapter getView.
 */
public interface EvtExpandDrawer2 {
    /**
     * @param holderExpandDrawer this is the wrapper object that contains the actual user data
     * @return A reference to the View that will be add to the list
     */
    View getView(HolderExpandDrawer holderExpandDrawer);
}
