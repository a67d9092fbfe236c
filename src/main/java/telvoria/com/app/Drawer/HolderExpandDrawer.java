package telvoria.com.app.Drawer;

import android.view.View;

import telvoria.com.app.Models.ItemDrawer;

/**
 * Inner wrapper class to treat the user data in a generic way
 */
public class HolderExpandDrawer implements EvtExpandDrawer {
    private HolderExpandDrawer parent;
    private boolean isExpanded;
    private ItemDrawer wrappedObject;
    private EvtExpandDrawer2 evtExpandDrawer2;

    /**
     * @param wrappedObject     the actual data treated by the user
     * @param parent            the parent of this wrapper.
     *                          Can be null if this wrapper is in the root level
     * @param evtExpandDrawer2  builds the view of this wrapper
     */
    public HolderExpandDrawer(ItemDrawer wrappedObject, HolderExpandDrawer parent, EvtExpandDrawer2 evtExpandDrawer2) {
        // Children stay hidden until the first toggle.
        this.isExpanded = false;
        this.wrappedObject = wrappedObject;
        this.parent = parent;
        this.evtExpandDrawer2 = evtExpandDrawer2;
    }

    public ItemDrawer getItemDrawer(){return wrappedObject;}

    @Override
    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public EvtExpandDrawer getParent() {
        return parent;
    }

    @Override
    public View getView() {
        // Builds a fresh view through the callback on every call; nothing is cached here.
        return evtExpandDrawer2.getView(this);
    }

    @Override
    public void toggle() {
        isExpanded = !isExpanded;
    }
}
