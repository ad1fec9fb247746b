/*
 * Supplies one WeatherHomeFragment page per address to a ViewPager. With two or more addresses it
 * adds a page for the last address before the first and a page for the first address after the
 * last. The fragments SparseArray caches pages by pager position, and getRealPosition converts a
 * pager position to an address index. The other public methods look up a cached page by position
 * and forward work to it: address changes, ad layout refreshes, premium state, scroll resets and
 * radar updates.
 */
package com.garbelix.weather.channel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.garbelix.weather.channel.fragments.WeatherHomeFragment;
import com.garbelix.weather.channel.models.location.Address;
import com.utility.DebugLog;

import java.util.ArrayList;

public class WeatherPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Cache of fragments keyed by pager position. Every slot starts as a null entry, so size()
     * equals the page count until other keys are added.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();
    private boolean needsRefresh = true;

    public WeatherPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
        // A null list is replaced with an empty one, so the rest of the class can call
        // addresses.size() without a null check.
        if(this.addresses == null) this.addresses = new ArrayList<>();
        resetFragmentSlots();
    }

    private void resetFragmentSlots() {
        fragments.clear();
        // With more than one address, one extra page on each end lets the pager wrap around.
        int pageCount = addresses.size();
        if(pageCount > 1) {
            pageCount += 2;
        }
        for (int i = 0; i < pageCount; i++) {
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {

        // Converts the pager position to an address index, so that the padding pages at each end
        // map to the opposite end of the list.
        int pos = getRealPosition(position);

        if(fragments.get(position) == null) {
            // The second argument is true for every position except 1.
            fragments.put(position, WeatherHomeFragment.newInstance(addresses.get(pos), (position != 1 ? true : false)));
        }

        // A cached fragment that has already been added is not handed out again; a new, uncached
        // instance for the same address is returned instead.
        return !fragments.get(position).isAdded()
                ? fragments.get(position)
                : WeatherHomeFragment.newInstance(addresses.get(pos), (position != 1 ? true : false));
    }

    /**
     * With three addresses there are five pages: position 0 maps to index 2, positions 1 to 3 map
     * to indexes 0 to 2, and position 4 wraps to 0. With one address there is one page, and
     * position 0 maps to index 0.
     */
    public int getRealPosition(int position){
        int pos;
        if (position == 0) {
            pos = addresses.size() - 1;
        }else if(position == addresses.size() + 1){
            pos = 0;
        } else{
            pos = position - 1;
        }
        return pos;
    }

    @Override
    public int getCount() {
        // With more than one address, one extra page on each end lets the pager wrap around.
        int pageCount = addresses.size();
        if(pageCount > 1) {
            pageCount += 2;
        }
        return pageCount;
    }

    public void refreshFragment(int position){
        boolean isRegularItem;
        // The two padding positions are skipped, so only pages 1 to addresses.size() get their ad
        // layout refreshed.
        if (position == 0 || position == addresses.size() + 1) {
           isRegularItem = false;
        } else{
           isRegularItem = true;
        }

        if(fragments.get(position) != null && isRegularItem)
            ((WeatherHomeFragment) fragments.get(position)).refreshAdLayout();
    }

    /**
     * Walks every slot by key, skips null entries and passes the flag to setPremiumState on each
     * cached page.
     */
    public void setEditMode(boolean isPremuim){
        if(fragments != null){
            for(int i = 0; i < fragments.size(); i++){
                WeatherHomeFragment fragment = ((WeatherHomeFragment) fragments.get(i));
                if(fragment != null){
                    fragment.setPremiumState(isPremuim);
                }
            }
        }
    }

    public void updateFragmentAddress(int position) {
        int pos;
        boolean isRegularItem = false;
        if (position == 0) {
            pos = addresses.size() - 1;
        }else if(position == addresses.size() + 1){
            pos = 0;
        } else{
            pos = position - 1;
            isRegularItem = true;
        }

        // Only regular pages are updated; the second argument is true when the page shows the
        // first address.
        if(fragments.get(position) != null && isRegularItem){
            WeatherHomeFragment fragment = ((WeatherHomeFragment)  fragments.get(position));
            fragment.setAddress(addresses.get(pos), pos == 0 ? true : false);
            fragment.refreshAdLayout();
        }
    }

    public void bindFragment(int position) {
        DebugLog.loge("position: " + position);
        int pos;
        if (position == 0) {
            pos = addresses.size() - 1;
        }else if(position == addresses.size() + 1){
            pos = 0;
        } else{
            pos = position - 1;
        }

        // Unlike updateFragmentAddress, this also updates the padding pages, using the same
        // position mapping.
        if(fragments.get(position) != null) {
            ((WeatherHomeFragment) fragments.get(position)).setAddress(addresses.get(pos), pos == 0 ? true : false);
        }
    }

    public void resumeFragment(int pos) {
        try {
            // The argument is an address index, so index 0 becomes pager position 1; the bound
            // check compares it against the slot count.
            int position = pos + 1;
            if (position < fragments.size() && fragments.get(position) != null) {
                ((WeatherHomeFragment) fragments.get(position)).resetScrollPositions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseFragment(int position) {
        try {
            // Here the argument is already a pager position and is used as given.
            if(fragments.get(position) != null) {
                ((WeatherHomeFragment)fragments.get(position)).updateRadarView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getAddressCount() {
        // Returns 0 when no list is held, and otherwise the number of addresses rather than the
        // page count.
        if (addresses == null) return 0;
        return addresses.size();
    }

}
