/*
 * Supplies one ticket list fragment per tab, with the page count equal to the number of tab ids.
 * Each page title comes from mapping its position through the tab ids to a string resource,
 * upper-cased with German locale rules.
 */
package de.rendavia.mobileshop.ticketmanager.fragment.ticketlist;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.tickeos.mobileshop.ticketmanager.cynenix.R;

import java.util.Locale;

public class TicketListPagerAdapter extends FragmentPagerAdapter {

    public static final int COUNT = TabId.values().length;

    private Context mContext;

    public TicketListPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The position goes straight to the fragment, so page order relies on the tab ids
        // numbering their pages 0, 1 and 2.
        return TicketListFragment.create(position);
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TabId tabId = TabId.fromInt(position);

        switch (tabId) {
            case VALID:
                return getTitleString(R.string.tab_name_current);
            case FUTURE:
                return getTitleString(R.string.tab_name_future);
            case EXPIRED:
                return getTitleString(R.string.tab_name_expired);
            // fromInt already maps unknown positions to VALID, so this branch only matters for a
            // tab id added without its own case.
            default:
                return getTitleString(R.string.tab_name_current);
        }
    }

    private String getTitleString(int resourceId) {
        String title = mContext.getString(resourceId) ;
        return title.toUpperCase(Locale.GERMANY);
    }
}
