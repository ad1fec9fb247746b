/*
 * Searches place names as the user types. Each text change goes into a debounced PublishSubject
 * that runs a lookup in the local database through ApplicationModules. A result is dropped when it
 * no longer matches latestInputString. If the local lookup is empty, a geocode request goes out
 * through HttpRequestTask, and onWeatherSuccess parses the reply with Gson and stores it in the
 * local cache. The local lookup then runs again and its output is shown. awaitingNetworkQuery and
 * awaitingNetworkResponse tie the network path, the timeout runnable and the local lookups
 * together. Tapping a result saves it to Preference unless an equal formatted address already
 * exists, then closes the screen.
 */
package com.garbelix.weather.channel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garbelix.weather.channel.AppConfig;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.adapter.SearchResultAdapter;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.Preference;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.location.ResultSearch;
import com.garbelix.weather.channel.models.search.SearchAddress;
import com.garbelix.weather.channel.models.search.SearchAddressEntity;
import com.garbelix.weather.channel.network.HttpRequestTask;
import com.garbelix.weather.channel.network.RequestType;
import com.garbelix.weather.channel.network.UrlBuilder;
import com.garbelix.weather.channel.util.AdsUtils;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.weather.AdConfig;
import com.garbelix.weather.channel.weather.listener.ItemClickListener;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Lets user search for a location by name.
 *
 * Flow:
 *   User types -> debounce 400ms -> search local DB -> show results
 *   User taps a result -> save to preferences -> return to caller
 *
 * If local search is empty: falls back to a network request.
 * Network has a 10-second timeout - if nothing returned, falls back to whatever
 * is in local DB.
 */
public class SearchLocationActivity extends BaseActivity implements ItemClickListener {

    // how many ms after the last keypress before we actually run the search
    private static final long QUERY_DEBOUNCE_MS = 400L;
    // how long to wait for network results before giving up and showing local cache
    private static final int TIMEOUT_NETWORK_MS = 10000;

    /**
     * The single list every adapter built by showSearchResults reads; it is cleared and refilled
     * in place, never replaced.
     */
    private ArrayList<Address> returnedResults = new ArrayList<>();

    private EditText queryInputField;
    private ListView allResultsList;
    private SearchResultAdapter allResultsAdapter;

    // subject that feeds user keypresses into the search pipeline
    private PublishSubject<String> queryStream;

    /**
     * Raw field text, refreshed on every change; callbacks compare it, trimmed, against their own
     * query to drop stale results.
     */
    private String latestInputString = "";
    /**
     * Query with a network request in flight; searchLocal skips that exact text. It is reset to ""
     * on timeout or once cached results load.
     */
    private String awaitingNetworkQuery = "";
    /**
     * Kept current by the global layout listener; the close button reads it to choose between
     * hiding the keyboard and leaving.
     */
    private boolean keyboardIsOpen = false;
    /**
     * Created on first use in resetTimeout and reused, so removeCallbacks always targets the same
     * queue.
     */
    private Handler networkTimeoutHandler;

    // set true while waiting for network results; cleared on timeout or when results arrive
    private boolean awaitingNetworkResponse = false;
    private ImageView closeButton;
    private TextView recentSearchLabel;
    private View rootContainer;
    private LinearLayout bottomBanner;
    private View loadingSpinner;
    private ImageView darkBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        initViews();
    }

    private void initViews() {
        rootContainer = findViewById(R.id.container_search);
        loadingSpinner = findViewById(R.id.progressBar);
        closeButton = findViewById(R.id.iv_close);
        recentSearchLabel = findViewById(R.id.tv_recent_address_searched);
        queryInputField = findViewById(R.id.et_search_location);
        allResultsList = findViewById(R.id.lv_search_location);
        bottomBanner = findViewById(R.id.ll_banner_bottom);
        darkBackground = findViewById(R.id.iv_dark_background);

        // Hidden at start; it is shown only after a local lookup returns at least one address.
        recentSearchLabel.setVisibility(View.GONE);

        // The debounce pipeline must exist before the text watcher below is attached, because
        // onTextChanged pushes into queryStream.
        setupQueryDebounce();
        setupKeyboardListener();

        // Three cases: if the field is empty and the keyboard is up, the keyboard hides; if the
        // field is empty and the keyboard is down, the screen is left; otherwise the text is
        // cleared.
        closeButton.setOnClickListener(v -> {
            if (queryInputField.getText().toString().isEmpty()) {
                if (keyboardIsOpen) {
                    UtilsLib.hideKeyboard(getActivityContext(), queryInputField);
                } else {
                    onBackPressed();
                }
            } else {
                // clear the search text without closing the screen
                queryInputField.setText("");
            }
        });

        // Tapping the label skips the local cache and sends the trimmed text straight to the
        // network search.
        recentSearchLabel.setOnClickListener(v -> {
            recentSearchLabel.setVisibility(View.GONE);
            UtilsLib.hideKeyboard(getActivityContext(), queryInputField);
            searchOnServer(queryInputField.getText().toString().trim());
        });

        queryInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                latestInputString = queryInputField.getText().toString();
                // Emptying the field clears the results at once, without waiting for the debounce;
                // non-empty text goes through the pipeline untrimmed.
                if (queryInputField.getText().toString().isEmpty()) {
                    recentSearchLabel.setVisibility(View.GONE);
                    returnedResults.clear();
                    showSearchResults();
                } else {
                    queryStream.onNext(queryInputField.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        queryInputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action also goes to the network directly and consumes the
                // event; any other action is left to the system.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    recentSearchLabel.setVisibility(View.GONE);
                    UtilsLib.hideKeyboard(getActivityContext(), queryInputField);
                    searchOnServer(queryInputField.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        loadBanner();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        boolean darkMode = SharedPreference.getBoolean(getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!darkMode) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void loadBanner() {
        if (AppConfig.adsEnabled) {
            AdsUtils.showBanner(bottomBanner, AdConfig.bannerAdUnit);
        }
    }

    /**
     * debounce emits only the last value after 400 ms without a new one. For example, "par",
     * "pari" and "paris" typed within that window give a single lookup for "paris". The subscriber
     * runs on the main thread, so it can touch views.
     */
    private void setupQueryDebounce() {
        queryStream = PublishSubject.create();
        queryStream
                // wait 400ms after last keypress before firing the search
                // avoids querying the DB on every character typed
                .debounce(QUERY_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String query) {
                        if (query != null && !query.isEmpty()) {
                            searchLocal(query);
                        }
                    }
                });
    }

    private void setupKeyboardListener() {
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root view's height minus this container's height approximates the space
                // taken by the keyboard.
                int screenHeight = rootContainer.getRootView().getHeight();
                int viewHeight = rootContainer.getHeight();
                // keyboard is visible when the view height shrinks by more than 200px
                boolean keyboardVisible = (screenHeight - viewHeight) > 200;
                if (keyboardVisible) {
                    keyboardIsOpen = true;
                    bottomBanner.setVisibility(View.GONE);
                } else {
                    keyboardIsOpen = false;
                    // The banner comes back 250 ms after the keyboard closes, so a quick
                    // close-and-reopen does not flash it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // re-show banner only if keyboard didn't reopen during the 250ms delay
                            if (!keyboardIsOpen) {
                                bottomBanner.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 250L);
                }
            }
        });
    }

    /**
     * A new adapter is built on every call, so the list always reflects the current contents of
     * returnedResults.
     */
    public void showSearchResults() {
        allResultsAdapter = new SearchResultAdapter(this, returnedResults, this);
        allResultsList.setAdapter(allResultsAdapter);
        allResultsAdapter.notifyDataSetChanged();
        allResultsList.setVisibility(View.VISIBLE);
    }

    private void searchLocal(final String query) {
        // skip if we already have a pending network request for this exact query
        if (awaitingNetworkQuery.equals(query)) {
            return;
        }
        DebugLog.loge("searchLocal");
        // The callback receives the query it was run for, which onLocalSearchResult uses to spot
        // stale answers.
        ApplicationModules.getInstance().searchLocal(this, query,
                (q, addresses) -> onLocalSearchResult(query, q, addresses));
    }

    private void onLocalSearchResult(String query, String resultQuery, List<Address> localResults) {
        // guard: ignore stale callbacks if user already typed something different
        if (!latestInputString.trim().equals(resultQuery.trim()))
            return;
        try {
            returnedResults.clear();
            // cap the list at 50 results
            int MAX_RESULTS = 50;
            // At 50 or more hits only the first 50 are kept. For example, 73 local matches show as
            // 50. The subList is copied so returnedResults holds its own elements.
            if (localResults.size() >= MAX_RESULTS) {
                List<Address> subList = localResults.subList(0, MAX_RESULTS);
                returnedResults.addAll(new ArrayList<>(subList));
            } else {
                returnedResults.addAll(localResults);
            }
            showSearchResults();
            // if local DB has nothing for this query, fetch from network
            if (returnedResults.isEmpty()) {
                recentSearchLabel.setVisibility(View.GONE);
                searchOnServer(query);
            } else {
                recentSearchLabel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Without a network connection, only a toast is shown and no waiting state is set. Otherwise
     * awaitingNetworkQuery is set before the request, so later local lookups for the same text are
     * skipped, and the 10-second timeout is restarted.
     */
    private void searchOnServer(final String query) {
        if (WeatherFormatter.isNetworkAvailable(this)) {
            awaitingNetworkQuery = query;
            loadingSpinner.setVisibility(View.VISIBLE);
            awaitingNetworkResponse = true;
            DebugLog.loge("searchOnServer");
            new HttpRequestTask().execute(UrlBuilder.buildGeocodeUrl(query), "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST, query);
            resetTimeout();
        } else {
            Toast.makeText(getActivityContext(), getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The pending timeout is removed before a new one is posted, so at most one is queued and each
     * network search gets a full 10 seconds.
     */
    public void resetTimeout() {
        if (networkTimeoutHandler == null) {
            networkTimeoutHandler = new Handler();
        }
        networkTimeoutHandler.removeCallbacks(timeoutRunnable);
        networkTimeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_NETWORK_MS);
    }

    /**
     * A null or empty query, or a reply without a result list, is ignored. Each result becomes a
     * cache row keyed by buildSearchKey(query). A result that throws, for example one missing
     * geometry, is skipped, so the others are still stored.
     */
    private void saveSearchResults(final String query, final ResultSearch searchResponse) {
        if (query == null || query.isEmpty() || searchResponse == null || searchResponse.getResults() == null)
            return;

        SearchAddress cacheEntry = new SearchAddress();
        cacheEntry.key = WeatherFormatter.buildSearchKey(query);
        List<SearchAddressEntity> entities = new ArrayList<>();
        for (int i = 0; i < searchResponse.getResults().size(); i++) {
            try {
                Address geocodeResult = searchResponse.getResults().get(i);
                SearchAddressEntity entity = new SearchAddressEntity();
                entity.address_name = geocodeResult.getFormatted_address();
                entity.country_name = "";
                entity.latitude = geocodeResult.getGeometry().getLocation().getLat();
                entity.longitude = geocodeResult.getGeometry().getLocation().getLng();
                entities.add(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cacheEntry.results = entities;
        // The write runs on an io thread; the follow-up runs back on the main thread.
        ApplicationModules.getInstance().saveAddressSearched(this, cacheEntry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((saved) -> onResultsSaved(query, saved));
    }

    /**
     * Acts only if the query still equals the trimmed input and the timeout has not already fired.
     * Clearing the flag first makes a later timeout do nothing. The display is then filled by
     * reading back from the local cache.
     */
    private void onResultsSaved(String query, Object saved) {
        if (query.equals(latestInputString.trim()) && awaitingNetworkResponse) {
            awaitingNetworkResponse = false;
            ApplicationModules.getInstance().searchLocal(this, query,
                    (q, addresses) -> onLocalResultsLoaded(q, addresses));
        }
    }

    private void onLocalResultsLoaded(String query, List<Address> cachedResults) {
        // The spinner and waiting query are reset even when the text has since changed, so a new
        // search for the same text is not skipped.
        loadingSpinner.setVisibility(View.GONE);
        recentSearchLabel.setVisibility(View.GONE);
        awaitingNetworkQuery = "";
        if (queryInputField.getText().toString().trim().equals(query)) {
            try {
                returnedResults.clear();
                returnedResults.addAll(cachedResults);
                showSearchResults();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // An empty cache read after a network search means nothing was found anywhere, so a
            // toast tells the user.
            if (returnedResults.isEmpty()) {
                UtilsLib.showToast(getActivityContext(), getString(R.string.lbl_no_result_found));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any pending timeout so it cannot run after the activity is gone.
        if (networkTimeoutHandler != null) {
            networkTimeoutHandler.removeCallbacks(timeoutRunnable);
        }
        super.onDestroy();
    }

    @Override
    public synchronized void finishOnce() {
        closeScreen();
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onWeatherSuccess(RequestType requestType, String result, String searchText) {
        super.onWeatherSuccess(requestType, result, searchText);
        DebugLog.logd("searchText: " + searchText);
        if (requestType.equals(RequestType.LOCATION_REQUEST)) {
            ResultSearch searchResponse = parseResultSearch(result);
            if (searchResponse != null) {
                saveSearchResults(searchText, searchResponse);
            }
        }
    }

    /**
     * Parses in two steps, text to JsonObject and then to ResultSearch. Any failure, such as
     * malformed JSON, yields null.
     */
    private ResultSearch parseResultSearch(String content) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(content, JsonObject.class);
            return gson.fromJson(jsonObject, new TypeToken<ResultSearch>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onItemClick(View v, int position, boolean isSelected) {
        // The tapped result is compared case-insensitively with each saved formatted address. A
        // match closes the screen without setting a result, which leaves the caller with
        // RESULT_CANCELED, so MyLocationActivity does not reload.
        if (v.getId() == R.id.ll_item_search) {
            boolean alreadyExists = false;

            if (Preference.getAddressList(SearchLocationActivity.this) != null) {
                for (int i = 0; i < Preference.getAddressList(SearchLocationActivity.this).size(); i++) {
                    Address saved = Preference.getAddressList(SearchLocationActivity.this).get(i);
                    if ((returnedResults.get(position).getFormatted_address().equalsIgnoreCase(saved.getFormatted_address())
                            & (saved.getFormatted_address() != null))) {
                        alreadyExists = true;
                        break;
                    }
                }
            }
            if (!alreadyExists) {
                Preference.saveAddress(this, returnedResults.get(position));
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                // The chosen Address goes back in the result Intent, in addition to being saved in
                // Preference.
                intent.putExtra("KEY_ADD_ADDRESS_SEARCH", returnedResults.get(position));
            }
            finish();
        }
    }

    /**
     * Runs 10 seconds after the last network search. If still waiting, it clears the waiting state
     * and runs a local lookup on the current trimmed text. Because awaitingNetworkQuery is now
     * empty, that lookup is not skipped, and an empty local result starts another network search.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (awaitingNetworkResponse) {
                awaitingNetworkResponse = false;
                DebugLog.loge("Time out search address");
                loadingSpinner.setVisibility(View.GONE);
                awaitingNetworkQuery = "";
                searchLocal(queryInputField.getText().toString().trim());
            }
        }
    };
}
