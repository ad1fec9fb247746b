/*
 * Contract for the radar screen. It combines the radar type, base view and radar menu callbacks,
 * and adds handling for a selected Address and visibility of the arrows.
 */
package com.garbelix.weather.channel.activities.radar;

import com.garbelix.weather.channel.base.BaseView;
import com.garbelix.weather.channel.fragments.NavigationMenuRadar;
import com.garbelix.weather.channel.models.location.Address;

public interface RadarView extends RadarTypeListener, BaseView, NavigationMenuRadar.NavigationListener {

    public void onAddressSelected(Address address);

    public void setArrowsVisible(boolean visible);

}
