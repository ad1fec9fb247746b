/*
 * Lists sixteen widget previews in a two-column grid, and can open a fragment explaining how to
 * add a widget. onCreate binds views, fills the shared previews list, hands it to
 * AppWidgetPreviewAdapter, and applies the dark-background preference. A card tap (through the
 * adapter callback) or the guide menu item opens the guide fragment, renames the toolbar and hides
 * the guide menu item. Back reverses the title and menu changes. The settings menu item starts
 * AppWidgetSettingActivity.
 */
package com.garbelix.weather.channel.widget_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbelix.weather.channel.AppConfig;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.util.AdsUtils;
import com.garbelix.weather.channel.util.FragmentUtils;
import com.garbelix.weather.channel.util.LocaleHelper;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.weather.AdConfig;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends AppCompatActivity implements AppWidgetPreviewAdapter.OnAddWidgetClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.rv_app_widgets)
    RecyclerView rvAppWidgets;
    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    /**
     * Set to the activity itself in onCreate, before any method that uses it runs.
     */
    private Context context;

    private AppWidgetPreviewAdapter adapter;

    /**
     * Stays null until onCreateOptionsMenu runs, so every use checks for null.
     */
    private Menu menu;
    /**
     * The same list instance is passed to the adapter, so it must be filled before the grid is
     * first laid out.
     */
    private List<WidgetPreview> previews = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_widget);
        // Must precede the calls below, which read context and would otherwise receive null.
        this.context = this;
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadWidgetPreviews();
        setupRecyclerView();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    public void setupRecyclerView() {
        adapter = new AppWidgetPreviewAdapter(context, previews, this);
        // Two columns, so the sixteen previews fill eight rows.
        rvAppWidgets.setLayoutManager(new GridLayoutManager(context, 2));
        rvAppWidgets.setAdapter(adapter);
    }

    private void loadWidgetPreviews() {
        String lblWidget = getString(R.string.lbl_widget);
        String lblTransparentWidget = getString(R.string.lbl_transparent_widget);
        // Clearing first keeps a repeated call from doubling the list.
        previews.clear();
        // The first eight entries are standard widgets and the next eight are transparent ones,
        // each in sizes 4x1 through 5x4. The name is the localized label plus the size, e.g. label
        // + " [4x2]". Each entry calls getBackgroundRes() separately.
        previews.add(new WidgetPreview(R.drawable.widget_preview_4x1, lblWidget + " [4x1]", WeatherFormatter.getBackgroundRes()));
        previews.add(new WidgetPreview(R.drawable.widget_preview_4x2, lblWidget + " [4x2]", WeatherFormatter.getBackgroundRes()));
        previews.add(new WidgetPreview(R.drawable.widget_preview_4x3, lblWidget + " [4x3]", WeatherFormatter.getBackgroundRes()));
        previews.add(new WidgetPreview(R.drawable.widget_preview_4x4, lblWidget + " [4x4]", WeatherFormatter.getBackgroundRes()));
        previews.add(new WidgetPreview(R.drawable.widget_preview_5x1, lblWidget + " [5x1]", WeatherFormatter.getBackgroundRes()));
        previews.add(new WidgetPreview(R.drawable.widget_preview_5x2, lblWidget + " [5x2]", WeatherFormatter.getBackgroundRes()));
        previews.add(new WidgetPreview(R.drawable.widget_preview_5x3, lblWidget + " [5x3]", WeatherFormatter.getBackgroundRes()));
        previews.add(new WidgetPreview(R.drawable.widget_preview_5x4, lblWidget + " [5x4]", WeatherFormatter.getBackgroundRes()));

        previews.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x1, lblTransparentWidget + " [4x1]", WeatherFormatter.getBackgroundRes()));
        previews.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x2, lblTransparentWidget + " [4x2]", WeatherFormatter.getBackgroundRes()));
        previews.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x3, lblTransparentWidget + " [4x3]", WeatherFormatter.getBackgroundRes()));
        previews.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x4, lblTransparentWidget + " [4x4]", WeatherFormatter.getBackgroundRes()));
        previews.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x1, lblTransparentWidget + " [5x1]", WeatherFormatter.getBackgroundRes()));
        previews.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x2, lblTransparentWidget + " [5x2]", WeatherFormatter.getBackgroundRes()));
        previews.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x3, lblTransparentWidget + " [5x3]", WeatherFormatter.getBackgroundRes()));
        previews.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x4, lblTransparentWidget + " [5x4]", WeatherFormatter.getBackgroundRes()));
    }

    /**
     * The back stack is cleared before the guide is added. Opening the guide again, from the menu
     * or a card, replaces the previous guide instead of stacking on it, so one back press returns
     * to the grid.
     */
    public synchronized void showWidgetGuide() {
        FragmentUtils.clearBackStack(getSupportFragmentManager());

        FragmentUtils.replaceFragment(AppWidgetsGuideFragment.newInstance(), true,
                "AppWidgetsGuideFragment", getSupportFragmentManager(), R.id.fragment_container);
        getSupportActionBar().setTitle(R.string.lbl_how_to_add_widget);
        // The guide menu item is hidden while the guide is shown; onBackPressed makes it visible
        // again.
        if (menu != null) {
            menu.findItem(R.id.action_widget_guide).setVisible(false);
        }
    }

    private void showAds() {
        if (AppConfig.adsEnabled) {
            AdsUtils.loadBanner(frAdsContainer, AdConfig.bannerAdUnitId);
        }
    }

    @Override
    public void onAddWidgetClick() {
        showWidgetGuide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A banner load is requested on each resume while ads are enabled.
        showAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
        // Kept so showWidgetGuide and onBackPressed can toggle the guide menu item later.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_widget_guide) {
            showWidgetGuide();
            return true;
        }

        if (id == R.id.action_widget_settings) {
            // Opens the separate settings screen; this activity stays underneath it.
            startActivity(new Intent(context, AppWidgetSettingActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The count is read before super pops the guide. With the guide open it is 1, so the menu
        // item and title are restored; with 0 the activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (menu != null) {
                menu.findItem(R.id.action_widget_guide).setVisible(true);
            }
            getSupportActionBar().setTitle(R.string.lbl_app_widgets);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow follows the same path as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
