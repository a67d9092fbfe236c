package telvoria.com.app.Views.ViewPager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager over the given pages, in list order, with each page's title as its tab title. The pages
 * are the fragment instances of the list. With keepPages false the pager detaches pages outside
 * its offscreen limit as usual; with keepPages true every page stays attached once created.
 */
public class AdpPager extends FragmentPagerAdapter {
    private ArrayList<ItemPage> mPages;
    private boolean keepPages;

    public AdpPager(FragmentManager fm, ArrayList<ItemPage> mPages, boolean keepPages) {
        super(fm);
        this.mPages = mPages;
        this.keepPages = keepPages;
    }

    @Override
    public Fragment getItem(int position) {
        return mPages.get(position).frag;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPages.get(position).title;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (!keepPages) {
            super.destroyItem(container, position, object);
        }
    }
}
