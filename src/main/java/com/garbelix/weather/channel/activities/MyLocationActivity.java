/*
 * Shows the saved addresses read from Preference in a RecyclerView, and lets the user turn
 * current-location use on or off, enter a selection mode to delete addresses, and open
 * SearchLocationActivity to add one. The adapter reports back through onDataChanged and
 * onItemClick. addressList, isEditMode, addressListChanged and currentAddress are shared by these
 * callbacks and by onActivityResult. Together they decide which toolbar buttons show, whether the
 * ongoing notification is restarted, and what result Intent goes back to the caller. Leaving the
 * screen returns RESULT_OK plus a change flag, or the tapped address's formatted text when a row
 * is tapped.
 */
package com.garbelix.weather.channel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garbelix.weather.channel.AppConfig;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.adapter.LocationListAdapter;
import com.garbelix.weather.channel.database.Preference;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.service.OngoingNotificationService;
import com.garbelix.weather.channel.util.AdsUtils;
import com.garbelix.weather.channel.util.NotificationScheduler;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.weather.AdConfig;
import com.garbelix.weather.channel.weather.listener.ItemClickListener;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the saved locations list. Supports selecting/editing/deleting
 * locations and shows the current device location option.
 *
 * Call flow:
 *   MyLocationActivity (manage list) -> SearchLocationActivity (add new) -> back
 *   MyLocationActivity (tap item) -> returns selected address to the caller
 *   MyLocationActivity (delete) -> refreshes list in-place
 */
public class MyLocationActivity extends BaseActivity
        implements LocationListAdapter.OnLocationsChangedListener, ItemClickListener {

    /**
     * Replaced by a new instance in onActivityResult and, in edit mode, in onDataChanged, rather
     * than refilled, so the view always ends up bound to the newest adapter.
     */
    private LocationListAdapter addressAdapter;
    private RecyclerView addressRecyclerView;
    private LinearLayout addLocationButton;
    private LinearLayout bannerAdContainer;
    private ToggleButton currentLocationToggle;
    private ImageView editModeButton;
    private ImageView deleteModeButton;
    private ImageView backgroundImage;
    /**
     * True while rows can be selected for deletion; enterSelectionMode sets it, and
     * onDeleteClicked clears it when nothing is selected.
     */
    private boolean isEditMode;
    private boolean isCurrentLocationEnabled;
    /**
     * Reassigned, not mutated, each time it is re-read from Preference; the adapter is built from
     * whatever list this field holds at that moment.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    Toolbar toolbarView;
    // set to true when any list change (add / delete / current-location toggle)
    // occurs so the caller is told that the address list changed
    private boolean addressListChanged;
    /**
     * First saved address when it was last taken. onDataChanged compares it with the new first
     * entry to decide whether the ongoing notification must restart.
     */
    private Address currentAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBanner();
    }

    private void loadBanner() {
        if (AppConfig.adsEnabled) {
            AdsUtils.showBanner(bannerAdContainer, AdConfig.bannerAdUnit);
        }
    }

    private void initViews() {
        // A null list and an empty list both become a fresh empty ArrayList, so addressList is
        // never null after this point.
        if (Preference.getAddressList(MyLocationActivity.this) != null && Preference.getAddressList(MyLocationActivity.this).size() != 0) {
            addressList = Preference.getAddressList(MyLocationActivity.this);
        } else {
            addressList = new ArrayList<>();
        }
        // Stays null when nothing is saved, which onActivityResult treats as the first address not
        // yet being known.
        if (addressList.size() > 0)
            currentAddress = addressList.get(0);
        toolbarView = findViewById(R.id.toolbar_edit);
        bannerAdContainer = findViewById(R.id.ll_banner_edit);
        addLocationButton = findViewById(R.id.ll_add_location);
        currentLocationToggle = findViewById(R.id.tg_current_location);
        editModeButton = findViewById(R.id.iv_edit_location);
        deleteModeButton = findViewById(R.id.iv_delete_location);
        addressRecyclerView = findViewById(R.id.rv_my_location);
        backgroundImage = findViewById(R.id.iv_dark_background);

        // This activity is passed both as the change listener and as the item click listener;
        // isEditMode is still false here.
        addressAdapter = new LocationListAdapter(this, addressList, isEditMode, this, this);
        LinearLayoutManager addressLayoutManager = new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false);
        addressRecyclerView.setLayoutManager(addressLayoutManager);
        addressRecyclerView.setItemAnimator(new DefaultItemAnimator());
        addressRecyclerView.setAdapter(addressAdapter);
        addressAdapter.notifyDataSetChanged();
        // The delete button only appears once selection mode is entered.
        deleteModeButton.setVisibility(View.GONE);


        toolbarView.setNavigationIcon(R.drawable.ic_back);

        isCurrentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        // The checked state is set before the listener below is attached, so restoring the saved
        // value does not run onCurrentLocationChecked or mark the list changed.
        currentLocationToggle.setChecked(isCurrentLocationEnabled);

        currentLocationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onCurrentLocationChecked(buttonView, isChecked));

        toolbarView.setNavigationOnClickListener(view -> onNavigationClicked(view));

        editModeButton.setOnClickListener(view -> onEditClicked(view));

        deleteModeButton.setOnClickListener(view -> onDeleteClicked(view));

        addLocationButton.setOnClickListener(view -> openSearchLocation(view));
        // Without saved addresses there is nothing to select, so the edit button is hidden.
        if (Preference.getAddressList(MyLocationActivity.this) != null && Preference.getAddressList(MyLocationActivity.this).size() != 0) {
            editModeButton.setVisibility(View.VISIBLE);
        } else {
            editModeButton.setVisibility(View.GONE);
        }

        updateDarkBackground();
    }

    /**
     * Any flip, on or off, counts as a list change for the caller. The new value is persisted
     * under KEY_CURRENT_LOCATION, and the ongoing notification service is started again with an
     * empty Intent when that notification is enabled.
     */
    private void onCurrentLocationChecked(CompoundButton buttonView, boolean isChecked) {
        addressListChanged = true;
        if (isChecked) {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());
            isCurrentLocationEnabled = true;
        } else {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getActivityContext());
            isCurrentLocationEnabled = false;
        }
        WeatherFormatter.refreshSettings(getActivityContext());
        if (WeatherFormatter.isOngoingNotificationEnabled(getActivityContext())) {
            Intent intent = new Intent();
            OngoingNotificationService.start(getActivityContext(), intent);
        }
    }

    private void onNavigationClicked(View view) {
        finishWithResult();
    }

    private void onEditClicked(View view) {
        enterSelectionMode();
    }

    /**
     * With no rows selected, the press leaves selection mode and swaps the delete button back for
     * the edit button; otherwise the deletion is handed to the adapter.
     */
    private void onDeleteClicked(View view) {
        if (addressAdapter != null) {
            if (addressAdapter.isSelectionEmpty()) {
                isEditMode = false;
                deleteModeButton.setVisibility(View.GONE);
                editModeButton.setVisibility(View.VISIBLE);
                addressAdapter.setEditMode(isEditMode);
            } else {
                addressAdapter.confirmDelete(0);
            }
        }
    }

    /**
     * Request code 115 is the one onActivityResult matches for a new address.
     */
    private void openSearchLocation(View view) {
        Intent intent = new Intent(this, SearchLocationActivity.class);
        startActivityForResult(intent, 115);
    }

    public void updateDarkBackground() {
        // The dark overlay shows only when KEY_DARK_BACKGROUND_ENABLE is true; a missing key reads
        // as false.
        boolean isDarkMode = SharedPreference.getBoolean(getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isDarkMode) {
            backgroundImage.setVisibility(View.GONE);
        } else {
            backgroundImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes this exit through the same guarded path as the back key and the toolbar arrow.
     */
    @Override
    public synchronized void finishOnce() {
        finishWithResult();
    }

    /**
     * Leaving is allowed only when at least one saved address exists or current location is on.
     * For example, with zero saved addresses and the toggle off, a toast is shown and the screen
     * stays open.
     */
    private void finishWithResult() {
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        // guard: don't close the screen if user hasn't added any location yet
        if ((Preference.getAddressList(getActivityContext()) != null && Preference.getAddressList(getActivityContext()).size() != 0) || currentLocationEnabled) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            // Only the presence of this extra matters; its value is just the key string repeated.
            if (addressListChanged) {
                intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            finish();
        } else {
            Toast.makeText(getActivityContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 115) {

                addressListChanged = true;
                // The list is read again from Preference because the search screen saved the new
                // address there.
                if (Preference.getAddressList(MyLocationActivity.this) != null && Preference.getAddressList(MyLocationActivity.this).size() != 0) {
                    addressList = Preference.getAddressList(MyLocationActivity.this);
                } else {
                    addressList = new ArrayList<>();
                }

                // The current selections are copied into the rebuilt adapter so that a selection
                // made in edit mode survives adding an address.
                List<String> selectedAddresses = new ArrayList<>();
                if (addressAdapter != null) {
                    selectedAddresses = addressAdapter.getSelectedAddresses();
                }
                addressAdapter = new LocationListAdapter(this, addressList, isEditMode, this, this);
                addressAdapter.setSelectedAddresses(selectedAddresses);
                addressRecyclerView.setAdapter(addressAdapter);
                addressAdapter.notifyDataSetChanged();

                // Exactly one of the two buttons is shown, matching the current mode, and neither
                // is shown when the list is empty.
                if (Preference.getAddressList(MyLocationActivity.this) != null && Preference.getAddressList(MyLocationActivity.this).size() != 0) {
                    if (isEditMode) {
                        deleteModeButton.setVisibility(View.VISIBLE);
                    } else {
                        editModeButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    editModeButton.setVisibility(View.GONE);
                    deleteModeButton.setVisibility(View.GONE);
                }

                WeatherFormatter.refreshSettings(getActivityContext());
                if (WeatherFormatter.isOngoingNotificationEnabled(getActivityContext())) {
                    // Runs only when no first address was known and location permission is not
                    // granted. For example, if the list was empty and the user adds "A",
                    // currentAddress becomes "A" and the notification service is started for it.
                    if (currentAddress == null && !WeatherFormatter.isLocationPermitted(getActivityContext())) {
                        if (addressList.size() > 0)
                            currentAddress = addressList.get(0);
                        Intent intent = new Intent();
                        OngoingNotificationService.start(getActivityContext(), intent);
                    }
                }
            }

        }
    }

    /**
     * Does nothing if selection mode is already on, so repeated taps show the toast only once.
     */
    private void enterSelectionMode() {
        if (!isEditMode) {
            isEditMode = true;
            deleteModeButton.setVisibility(View.VISIBLE);
            editModeButton.setVisibility(View.GONE);
            UtilsLib.showToast(this, getString(R.string.lbl_select_addresses_to_delete));
            if (addressAdapter == null) {
                addressAdapter = new LocationListAdapter(this, addressList, isEditMode, this, this);
                addressRecyclerView.setAdapter(addressAdapter);
            } else {
                addressAdapter.setEditMode(isEditMode);
            }
            addressAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View v, int position, boolean isSelected) {
        if (v.getId() == R.id.ll_my_location) {
            Intent intent = new Intent();
            if (addressListChanged) {
                intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            intent.putExtra("KEY_FORMATTED_ADDRESS", (addressList.get(position).getFormatted_address()));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * In edit mode the list is reloaded from Preference and a new adapter is bound; outside edit
     * mode addressList is kept as it is. Either way the change is reported to the caller on exit.
     */
    @Override
    public void onDataChanged() {
        if (isEditMode) {
            if (Preference.getAddressList(MyLocationActivity.this) != null && Preference.getAddressList(MyLocationActivity.this).size() != 0) {
                addressList = Preference.getAddressList(MyLocationActivity.this);
            } else {
                addressList = new ArrayList<>();
            }
            addressAdapter = new LocationListAdapter(this, addressList, isEditMode, this, this);
            addressRecyclerView.setAdapter(addressAdapter);
        }
        addressListChanged = true;
        // Once the last address is gone, both buttons hide and currentAddress is cleared. The
        // ongoing notification is restarted only if it is enabled and current location is off.
        if (addressList.size() == 0) {
            editModeButton.setVisibility(View.GONE);
            deleteModeButton.setVisibility(View.GONE);
            currentAddress = null;
            if (WeatherFormatter.isOngoingNotificationEnabled(getActivityContext())) {
                if (!currentLocationToggle.isChecked()) {
                    NotificationScheduler.startOngoingNotification(this);
                }
            }
        } else {
            if (isEditMode) {
                deleteModeButton.setVisibility(View.VISIBLE);
            } else {
                editModeButton.setVisibility(View.VISIBLE);
            }
            // With addresses left, the notification restarts only when location permission is
            // missing and the first entry's formatted address differs from currentAddress. For
            // example, deleting the top entry "A" so that "B" becomes first triggers a restart.
            if (WeatherFormatter.isOngoingNotificationEnabled(getActivityContext())) {
                if (!WeatherFormatter.isLocationPermitted(getActivityContext()) && currentAddress != null) {
                    if (!(currentAddress.getFormatted_address().equals(addressList.get(0).getFormatted_address()))) {
                        NotificationScheduler.startOngoingNotification(this);
                    }
                }
            }
        }
    }
}
