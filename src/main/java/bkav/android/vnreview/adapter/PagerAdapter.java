/*
 * Builds the pages of a view pager: each page is a WebviewMain fragment given a fixed web address
 * picked by the page's position. getItem maps positions 0 to 8 onto those addresses, and getCount
 * reports nine pages, so the pager only asks for positions in that range.
 */
package bkav.android.vnreview.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import bkav.android.vnreview.WebviewMain;

public class PagerAdapter extends FragmentPagerAdapter {

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment for the position is already held by
     * the FragmentManager, so each call creates a new WebviewMain instance.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new WebviewMain("http://m.techportal.example/home?mod=app");
                break;
            case 1:
                fragment = new WebviewMain("http://m.techportal.example/danh-gia");
                break;
            case 2:
                fragment = new WebviewMain("http://m.techportal.example/tin-tuc");
                break;
            case 3:
                fragment = new WebviewMain("http://m.techportal.example/tu-van");
                break;
            case 4:
                fragment = new WebviewMain("http://m.techportal.example/pr-news");
                break;
            case 5:
                fragment = new WebviewMain("http://m.techportal.example/goc-nhin-techportal");
                break;
            case 6:
                fragment = new WebviewMain("http://m.techportal.example/hoi-dap-ve-may-tinh");
                break;
            case 7:
                fragment = new WebviewMain("http://m.techportal.example/hoi-dap-ve-di-dong");
                break;
            case 8:
                fragment = new WebviewMain("http://android.softwarestore.example/home");
                break;
            // A position outside 0 to 8 falls through to here and returns null.
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem; raising it without adding a case makes
        // getItem return null for the extra positions.
        return 9;
    }
}
