package telvoria.com.app.Drawer;

import android.view.View;

/**
 * Node of the expandable drawer tree as the adapter sees it.
 */
public interface EvtExpandDrawer {

    /**
     * Returns a reference to the View to be shown with all its click listeners attached
     */
    View getView();

    /**
     * Returns the parent object or null if this object doesn't have a parent
     */
    EvtExpandDrawer getParent();

    /**
     * @return Returns true if this object has been expanded, this is, if its children must be showed on the screen or not
     */
    boolean isExpanded();

    /**
     * Method to toggle the expanded attribute (show or hide children). Useful when clicked on the corresponding parent view
     */
    void toggle();

}
