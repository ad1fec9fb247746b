/*
 * Handles page changes for a looping pager whose edge positions 0 and addresses.size()+1 are not
 * settled on: once scrolling stops on one of them, it jumps instantly to
 * getRealPosition(position)+1. It also has the adapter bind the selected page and rebroadcasts
 * every event to the added listeners, with selected positions converted through getRealPosition.
 */
package com.garbelix.weather.channel.weather.customview;

import android.support.v4.view.ViewPager;

import com.garbelix.weather.channel.adapter.WeatherPagerAdapter;
import com.garbelix.weather.channel.custom.CustomViewPager;
import com.garbelix.weather.channel.models.location.Address;

import java.util.ArrayList;

public class AddressPageHandler implements ViewPager.OnPageChangeListener {
    private CustomViewPager pager;
    private WeatherPagerAdapter adapter;
    private ArrayList<Address> addresses;
    private ArrayList<ViewPager.OnPageChangeListener> listeners = new ArrayList<>();

    public AddressPageHandler(CustomViewPager pager, WeatherPagerAdapter adapter, ArrayList<Address> addresses) {
        this.pager = pager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (ViewPager.OnPageChangeListener listener : listeners) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter binds the page before any listener is told of the selection.
        adapter.bindFragment(position);
        for (ViewPager.OnPageChangeListener listener : listeners) {
            listener.onPageSelected(adapter.getRealPosition(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The jump happens only when scrolling is idle, so it never cuts into a drag. With one
        // address there is no jump.
        if (state == ViewPager.SCROLL_STATE_IDLE && addresses.size() > 1) {
            int position = pager.getCurrentItem();
            // With 3 addresses, the edge positions are 0 and 4.
            if (position == 0 || position == addresses.size() + 1) {
                // Passing false skips the smooth scroll, so the jump is immediate.
                pager.setCurrentItem(adapter.getRealPosition(position) + 1, false);
            }
        }
        for (ViewPager.OnPageChangeListener listener : listeners) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
