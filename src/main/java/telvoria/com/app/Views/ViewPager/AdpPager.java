package telvoria.com.app.Views.ViewPager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager over the given pages, in list order, with each page's title as its tab title. The pages
 * are the fragment instances of the list. The third argument (MainActivity passes false) changes
 * nothing.
 */
public class AdpPager extends FragmentPagerAdapter {
    private ArrayList<ItemPage> mPages;

    public AdpPager(FragmentManager fm, ArrayList<ItemPage> mPages, boolean keepPages) {
        super(fm);
        this.mPages = mPages;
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
}
