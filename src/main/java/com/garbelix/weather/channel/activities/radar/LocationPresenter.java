/*
 * Tracks which saved address the radar screen shows and lets the user step through them with
 * wrap-around, or jump to one by its text or by a stored id. Every entry point reloads the address
 * list from ApplicationModules first, so selectedIndex is read against current data.
 * applySelection is the common end point: it clamps the index, reloads again, records the chosen
 * address's id in addressId and passes the address to the attached view.
 */
package com.garbelix.weather.channel.activities.radar;

import android.content.Context;

import com.garbelix.weather.channel.base.BasePresenter;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.models.location.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Location List View Controller
 */

public class LocationPresenter extends BasePresenter<RadarView> {
    /**
     * Index into addresses of the current selection; it starts at 0, so the first address is the
     * default until something else is chosen.
     */
    private int selectedIndex = 0;
    private List<Address> addresses = new ArrayList<>();
    private Context context;
    /**
     * Id of the selected address; restoreSelection matches against it, and each successful
     * applySelection overwrites it.
     */
    private String addressId;

    LocationPresenter(Context context, String addressId) {
        this.addressId = addressId;
        this.context = context;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Restore the selected address using persisted address Id
     */
    void restoreSelection() {
        loadAddresses(); // Get most recent list of addresses.

        // With no stored id, selectedIndex is left as it is and the view is not notified.
        if (addressId.isEmpty() || addresses == null) {
            return; // Go with default address.
        }

        for (int i = 0; i < addresses.size(); i++) {
            Address address = addresses.get(i);

            if (address != null) {
                try {
                    // An address whose id lookup throws is skipped, and the loop moves on to the
                    // next one.
                    if (ApplicationModules.getAddressId(address).equals(addressId)) {
                        selectedIndex = i;
                        applySelection();
                        return;
                    }
                } catch (Exception ex) {

                }
            }
        }
    }

    private void loadAddresses() {
        addresses = ApplicationModules.getAddressList(context);
        // Arrows are shown only when there are at least two addresses; with no view attached,
        // nothing is updated.
        if (getView() != null && addresses != null) {
            if (addresses.size() > 1) {
                getView().setArrowsVisible(true);
            } else {
                getView().setArrowsVisible(false);
            }
        }
    }

    /**
     * Apply currently selected address
     */
    private void applySelection() {
        try {
            if (addresses.isEmpty()) {
                return;
            }

            // Blocks out-of-range crash
            if (selectedIndex >= addresses.size()) {
                // Example: an index of 3 with 2 addresses becomes 1. The clamp uses the list held
                // before the reload below.
                selectedIndex = addresses.size() - 1;
            }

            // Use most recent list of address obj.
            addresses = ApplicationModules.getAddressList(context);

            Address address = addresses.get(selectedIndex);

            // Storing the id lets a later restoreSelection find this same address again.
            addressId = ApplicationModules.getAddressId(address);

            if (getView() != null) {
                getView().onAddressSelected(address);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Get default address
     *
     * @return String
     */
    String getDefaultAddressText() {
        addresses = ApplicationModules.getAddressList(context);

        // With no saved addresses this returns an empty string.
        if (!addresses.isEmpty()) {
            return addresses.get(0).getFormatted_address();
        }

        return "";
    }

    /**
     * Select address by address string
     *
     * @param address String
     */
    void selectByAddress(String address) {
        loadAddresses(); // Get most recent list of addresses.

        if (addresses == null || address == null || getView() == null) {
            return;
        }

        // If no address text matches, selectedIndex keeps its previous value, and applySelection
        // re-applies that selection.
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getFormatted_address().equals(address)) {
                selectedIndex = i;
                break;
            }
        }

        applySelection();
    }

    void next() {
        addresses = ApplicationModules.getAddressList(context);

        if (addresses == null || addresses.isEmpty() || getView() == null) {
            return;
        }

        // Example: with 3 addresses, index 2 wraps around to 0.
        if (selectedIndex < addresses.size() - 1) {
            selectedIndex++;
        } else {
            selectedIndex = 0;
        }

        applySelection();
    }

    void previous() {
        addresses = ApplicationModules.getAddressList(context);

        if (addresses == null || addresses.isEmpty() || getView() == null) {
            return;
        }

        // Example: with 3 addresses, index 0 wraps around to 2.
        if (selectedIndex > 0) {
            selectedIndex--;
        } else {
            selectedIndex = addresses.size() - 1;
        }

        applySelection();
    }
}
