/*
 * Shows a chosen weather station and the stations near it as markers on a Google map, with a
 * toggle between normal and hybrid map types and ad slots below the map. onCreate resolves the
 * station from the application or the launching intent, fetches its nearby list and calls
 * setUpMapIfNeeded, whose async callback stores the map in mMap and runs setUpMap to place the
 * markers. Because the map arrives later than onCreate, mMap is shared state that each
 * map-touching path checks first. Ad views are looked up and hidden in onCreate; onResume adds a
 * smart banner for non-pro users, and the native-ad loaders fill their containers when called.
 */
package nl.belnotro.aeroweather.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.proxy.ad.AdUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/*
 *
 * StationMapFragmentActivity.java to show the selected station and its nearby stations on a map
 *
 */
public class StationMapFragmentActivity extends FragmentActivity {
    public static final String TAG = "StationMapFragmentActiv";
    private GoogleMap mMap;
    /**
     * Starts as an empty list, so when no station can be resolved setUpMap still has a list to
     * loop over and simply adds no markers.
     */
    ArrayList<Station> nearbyStationList = new ArrayList<Station>();
    private View mapButton;
    private View satelliteButton;
    private RelativeLayout adv_rlv;
    public Station selectedStation;
    private LinearLayout facebookAdView;
    private MediaView nativeAdIcon;
    private TextView nativeAdTitle;
    private MediaView nativeAdMedia;
    private TextView nativeAdSocialContext;
    private TextView nativeAdBody;
    private TextView sponsoredLabel;
    private NativeAd nativeAd;
    private Button nativeAdCallToAction;
    private NativeAdLayout nativeAdLayout;
    private FrameLayout bannerAdContainer;
    private LinearLayout nativeTemplateAdView;
    private boolean isNightMode;
    private AdLoader adLoader;
    /**
     * Created afresh on each setUpMap run; stations are not added to it there.
     */
    private LatLngBounds.Builder latLngBoundsBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_map_layout);
        // Phones are locked to portrait; tablets keep whatever orientation the system chooses.
        if (!((AeroweatherApplication) getApplication()).isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mapButton = findViewById(R.id.map_map_button);
        mapButton.setOnClickListener(mapTypeButtonClickListener);
        // Marks the Map button selected up front, matching the MAP_TYPE_NORMAL type the map
        // callback sets later.
        setTabButtonState(mapButton);
        satelliteButton = findViewById(R.id.map_satellite_button);
        satelliteButton.setOnClickListener(mapTypeButtonClickListener);
        adv_rlv = (RelativeLayout) findViewById(R.id.adv_rlv);
        adv_rlv.setVisibility(View.GONE);

        isNightMode = PreferenceLoader.getInstance().isNightMode();
        selectedStation = ((AeroweatherApplication) getApplication()).getCurrentStation();
        // The station held by the application wins; the intent extra under "currentStation" is
        // only a fallback when the application has none.
        if(selectedStation == null)
        {
            Bundle bundle = getIntent().getExtras();
            selectedStation = (Station) bundle.get("currentStation");
        }
        if(this.selectedStation != null){
            // The selected station is passed both as the receiver and as an argument, with 2D as
            // the last value; the returned list is what setUpMap turns into markers.
            nearbyStationList = this.selectedStation.getAllNearByStations(null, this.selectedStation, 2D);
        }
        //Changing the theme if user has enabled the night mode
        if (isNightMode) {
            setNightTheme();
        }


        setUpMapIfNeeded();


        nativeAdIcon =  findViewById(R.id.native_ad_icon);
        nativeAdTitle =  findViewById(R.id.native_ad_title);
        nativeAdMedia =  findViewById(R.id.native_ad_media);
        nativeAdSocialContext =  findViewById(R.id.native_ad_social_context);
        nativeAdBody =  findViewById(R.id.native_ad_body);
        sponsoredLabel =  findViewById(R.id.native_ad_sponsored_label);
        nativeAdCallToAction =  findViewById(R.id.native_ad_call_to_action);
        facebookAdView = findViewById(R.id.facebook_ad_container);
        bannerAdContainer = findViewById(R.id.bannerad_container);
        nativeTemplateAdView = findViewById(R.id.ll_tem_native_ads);

        // Both ad containers start hidden; the Facebook listener later shows exactly one of them,
        // depending on whether its ad loaded or failed.
        facebookAdView.setVisibility(View.GONE);
        bannerAdContainer.setVisibility(View.GONE);
        if(adv_rlv != null) {
            PreferenceLoader.getInstance().isPremiumModeEnabled();
        }
    }

    public void loadTemplateNativeAds(){
        // Initializes the Google Mobile Ads SDK with the app id before the loader is built, so the
        // first request from refreshNativeAds goes to an initialized SDK.
        MobileAds.initialize(this, getResources().getString(R.string.advertisement_id));
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id));
        // Each ad the loader delivers replaces the one shown in the template view, so the periodic
        // reloads swap the visible ad in place.
        adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                TemplateView template = findViewById(R.id.template_native_adView);
                template.setNativeAd(unifiedNativeAd);

            }
        }).build();

        refreshNativeAds();
    }

    private void refreshNativeAds(){
        // The timer fires with no delay and then every 10000 ms, so the first request goes out at
        // once and a new ad follows every ten seconds.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the timer's background thread, so the request is
                // posted to the UI thread, where the loaded ad will also update views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                });

            }
        }, 0, 10000);
    }

    private void loadFacebookNativeAds(){
        nativeAd = new NativeAd(getApplicationContext(), getApplicationContext().getResources().getString(R.string.ad_facebook_placement_id));

        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.d(TAG, "onMediaDownloaded: ");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On failure the Facebook container stays hidden and the banner container is shown
                // in its place.
                facebookAdView.setVisibility(View.GONE);
                bannerAdContainer.setVisibility(View.VISIBLE);
                // Native ad failed to load
                Log.d(TAG, "onError: ");
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Visibility is swapped before the stale-ad check below, so any load event on this
                // listener shows the Facebook container.
                facebookAdView.setVisibility(View.VISIBLE);
                bannerAdContainer.setVisibility(View.GONE);
                // Only handle the ad that was requested last
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                if (ad == null) {
                    Log.d(TAG, "onAdLoaded: ");
                    return;
                } else {
                    // Unregister the ad view from the previous ad
                    nativeAd.unregisterView();
                }

                // Add the Ad choices icon
                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeAd, nativeAdLayout);
                // Emptied before adding so that repeated loads keep a single options view in the
                // container.
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);



                // Update the Text
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // With no call to action the button becomes INVISIBLE rather than GONE, so it
                // keeps its space in the layout.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and call-to-action button are clickable; the media and icon views
                // are passed separately for the ad to render into.
                nativeAd.registerViewForInteraction(
                        facebookAdView,
                        nativeAdMedia,
                        nativeAdIcon,
                        clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d(TAG, "onAdClicked: ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(TAG, "onLoggingImpression: ");
            }
        };

        // Request an ad
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(listener).build());
    }

    /**
     * change theme to suit night/day mode
     */
    public void setNightTheme(){
        // Both header and footer panels get the night title color; the buttons get the night
        // variants with Map shown as selected, matching the map type set at start.
        LinearLayout topLayout=(LinearLayout)findViewById(R.id.Map_header_panel);
        topLayout.setBackgroundResource(R.color.title_bg_color_night);

        LinearLayout bottomLayout=(LinearLayout)findViewById(R.id.map_bottom_panel);
        bottomLayout.setBackgroundResource(R.color.title_bg_color_night);
        mapButton.setBackgroundResource(R.drawable.curved_left_button_selected_nightmode_background);
        satelliteButton.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);

    }

    /**
     * called when the Activity becomes visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Repeated here so a map that was not yet available in onCreate is requested again; once
        // mMap is set the call does nothing.
        setUpMapIfNeeded();
        if(!AeroweatherApplication.isProFeatureEnabled())
        {
            FrameLayout bannerAdContainer= (FrameLayout)findViewById(R.id.bannerad_container);
            // The banner is added only when pro features are off and the container exists in the
            // current layout.
            if(bannerAdContainer != null)
                AdUtils.addSmartBanner(bannerAdContainer);
        }

    }

    /**
     * Sets up the google map layout
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map));
            if (mapFragment != null) {
                // The map arrives asynchronously, so mMap stays null until this callback runs;
                // until then the type buttons skip their map changes.
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        // Set before setUpMap adds markers so each marker's info window uses the
                        // custom station layout.
                        mMap.setInfoWindowAdapter(new StationInfoWindowAdapter());
                        setUpMap();
                    }
                });
            }
        }
    }

    /**
     * Sets up the google map
     */
    private void setUpMap() {
        if (nearbyStationList != null) {
            latLngBoundsBuilder = new LatLngBounds.Builder();
            for (Station station : nearbyStationList) {
                try {
                    MarkerOptions options = new MarkerOptions();
                    // Each station becomes one marker titled with its code, with its name as the
                    // snippet that the info window adapter shortens.
                    options.position(new LatLng(station.Latitude, station.Longitude));
                    options.title(station.Code);
                    options.snippet(station.Name);
                    // Stations are matched by code, so the entry equal to the selected station
                    // gets hue 240 (blue) and every other nearby station hue 0 (red).
                    if (station.Code.equals(this.selectedStation.Code)) {
                        options.icon(BitmapDescriptorFactory.defaultMarker(240f));
                    } else {
                        options.icon(BitmapDescriptorFactory.defaultMarker(0f));
                    }
                    mMap.addMarker(options);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            try {
                // The camera centers on the selected station at zoom 15 instead of fitting all
                // nearby markers, so distant markers may be off screen.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedStation.Latitude, selectedStation.Longitude), 15.0f));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * custom info window adapter to format the nearby marker info window
     */
    class StationInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * One inflated view is reused for every marker; render overwrites both text fields on each
         * call so no earlier marker's text remains.
         */
        private final View mWindow = getLayoutInflater().inflate(R.layout.map_popup, null);

        public StationInfoWindowAdapter() {
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mWindow);
            return mWindow;

        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);
            return mWindow;
        }

        private void render(Marker marker, View view) {
            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.stationid));
            if (title != null) {
                // Spannable string allows us to edit the formatting of the text.
                SpannableString titleText = new SpannableString(title);
                titleUi.setText(titleText);
            } else {
                titleUi.setText("");
            }

            String snippet = marker.getSnippet();
            TextView snippetUi = ((TextView) view.findViewById(R.id.station_name));
            if (snippet != null) {
                // Names longer than 20 characters are cut and given an ellipsis; for example
                // "Amsterdam Schiphol Airport" (26 characters) becomes "Amsterdam Schiphol A...",
                // while a name of exactly 20 characters is shown whole.
                if (snippet.length() > 20) {
                    snippet = snippet.substring(0, 20) + "...";
                }
                snippetUi.setText(snippet);
            } else {
                snippetUi.setText("");
            }
        }
    }

    /**
     * Marks the given map type button as selected and the other one as unselected
     * @param v the button that was selected
     */
    private void setTabButtonState(View v) {
        v.setSelected(true);
        // The partner button is looked up by id rather than through the fields, which keeps this
        // safe in onCreate before satelliteButton is assigned; any other view id only selects the
        // view itself.
        switch (v.getId()) {
            case R.id.map_map_button:
                View satButton = findViewById(R.id.map_satellite_button);
                satButton.setSelected(false);
                break;
            case R.id.map_satellite_button:
                View mapButn = findViewById(R.id.map_map_button);
                mapButn.setSelected(false);
                break;
        }
    }


    // Click listener for the Map/Satellite buttons. Sets the state of the active button
    // and switches the map type accordingly.
    private View.OnClickListener mapTypeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selected state changes at once, but the map type and backgrounds below change
            // only once mMap is ready.
            setTabButtonState(v);
            // Any view other than the Map button is handled as the Satellite button and switches
            // the map to hybrid, which shows imagery with labels.
            if(v.getId() == R.id.map_map_button)
            {
                if (mMap != null)
                {

                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    // Background drawables come in day and night sets; the selected one always
                    // goes on the button just pressed and the unselected one on the other.
                    if(isNightMode){
                        satelliteButton.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
                        mapButton.setBackgroundResource(R.drawable.curved_left_button_selected_nightmode_background);
                    }else{
                        satelliteButton.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
                        mapButton.setBackgroundResource(R.drawable.curved_left_button_selected_background);
                    }
                }
            }
            else
            {
                if (mMap != null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    if(isNightMode){
                        satelliteButton.setBackgroundResource(R.drawable.curved_right_button_selected_nightmode_background);
                        mapButton.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
                    }else{
                        satelliteButton.setBackgroundResource(R.drawable.curved_right_button_selected_background);
                        mapButton.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
                    }
                }
            }
        }

    };


}
