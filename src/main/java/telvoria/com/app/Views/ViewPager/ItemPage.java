package telvoria.com.app.Views.ViewPager;

import android.support.v4.app.Fragment;

/**
 * One page of AdpPager: its fragment and the title shown on its tab.
 */
public class ItemPage {
    public Fragment frag;
    public String title;

    public ItemPage(Fragment frag, String title) {
        this.frag = frag;
        this.title = title;
    }
}
