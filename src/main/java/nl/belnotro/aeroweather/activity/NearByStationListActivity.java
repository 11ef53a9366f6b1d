/*
 * Lists the nearby stations of CommonFunctions.selectedStation, sorted by distance, and lets the
 * user tick the ones to add to the group passed in the intent. Ticks are collected in stationList
 * as unsaved StationWeather entries. The button shows how many there are, is enabled only when
 * there is at least one, and on click saves them and finishes. The layout also holds views for a
 * Facebook native ad and a banner container, both hidden in onCreate. loadFacebookNativeAds shows
 * one or the other depending on whether its ad loads, and loadTemplateNativeAds fills a template
 * view and reloads it every 10 seconds.
 */
package nl.belnotro.aeroweather.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.adapters.NearByStationListAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class NearByStationListActivity extends AdActivity implements
AdapterView.OnItemClickListener {

    public static final String TAG = "NearByStationListActi";
    private String stationCode;
    ListView lvStations;
    private NearByStationListAdapter stationListAdapter;
    View progressBar;
    private static String LOG_TAG = "NearByListActivity:";
    /**
     * This is the same list object as selectedStation.nearbyStations, so isSelected flags changed
     * here change those Station objects too.
     */
    private ArrayList<Station> stations;
    private Station selectedStation;
    private TextView addSelectedStationButton;
    /**
     * Stations ticked on this screen but not yet saved. addSelectedStations writes them when the
     * button is pressed.
     */
    private ArrayList<StationWeather> stationList;
    private Group group;
    private RelativeLayout adv_rlv;
    private LinearLayout facebookAdView;
    private FrameLayout bannerAdContainer;

    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;

    private MediaView nativeAdIcon;
    private TextView nativeAdTitle;
    private MediaView nativeAdMedia;
    private TextView nativeAdSocialContext;
    private TextView nativeAdBody;
    private TextView sponsoredLabel;
    private Button nativeAdCallToAction;

    private LinearLayout nativeTemplateAdView;
    private AdLoader adLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_station_list);
        CommonFunctions.setContext(getApplicationContext());
        stationCode = getIntent().getStringExtra("stationcode");
        // The group extra is required, because refreshAdpterData and onItemClick read group.id
        // from it.
        group = (Group) getIntent().getParcelableExtra("group");
        // setupView looks up the list and button views, so it must run after setContentView.
        setupView();

        if(PreferenceLoader.getInstance().isNightMode()){
            LinearLayout headerPanel = findViewById(R.id.nearby_station_list_header_panel);
            headerPanel.setBackgroundResource(R.color.title_bg_color_night);
            LinearLayout bottomPanel = findViewById(R.id.nearby_station_list_bottom_panel);
            bottomPanel.setBackgroundResource(R.color.title_bg_color_night);
        }

        nativeAdIcon = findViewById(R.id.native_ad_icon);
        nativeAdTitle = findViewById(R.id.native_ad_title);
        nativeAdMedia = findViewById(R.id.native_ad_media);
        nativeAdSocialContext = findViewById(R.id.native_ad_social_context);
        nativeAdBody = findViewById(R.id.native_ad_body);
        sponsoredLabel = findViewById(R.id.native_ad_sponsored_label);
        nativeAdCallToAction = findViewById(R.id.native_ad_call_to_action);
        facebookAdView = findViewById(R.id.facebook_ad_container);
        bannerAdContainer = findViewById(R.id.bannerad_container);
        nativeTemplateAdView = findViewById(R.id.ll_tem_native_ads);
        // Both ad containers start hidden. Only the Facebook listener below makes either of them
        // visible.
        facebookAdView.setVisibility(View.GONE);
        bannerAdContainer.setVisibility(View.GONE);

        PreferenceLoader.getInstance().isPremiumModeEnabled();
    }

    public void loadTemplateNativeAds() {

        MobileAds.initialize(this, getResources().getString(R.string.advertisement_id));

        AdLoader.Builder builder = new AdLoader.Builder(NearByStationListActivity.this, getResources().getString(R.string.native_ad_unit_id));
        // Each ad that loads replaces the previous one in the template view.
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        TemplateView template = findViewById(R.id.template_native_adView);
                        template.setNativeAd(unifiedNativeAd);
                    }
                }).build();

        // refreshNativeAds uses adLoader, so the loader has to be built before this call.
        refreshNativeAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adv_rlv!=null) {
            PreferenceLoader.getInstance().isPremiumModeEnabled();
            adv_rlv.setVisibility(View.GONE);
        }
    }

    // Loads a new native ad right away and then every 10 seconds
    private void refreshNativeAds()
    {
        // The TimerTask runs on the timer's own thread, so every load is posted to the UI thread.
        // The first load runs after 0 ms and then every 10000 ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                });
            }
        }, 0, 10000);
    }

    private void loadFacebookNativeAds() {
        nativeAd = new NativeAd(getApplicationContext(), getApplicationContext().getResources().getString(R.string.ad_facebook_placement_id));

        // Create listeners for the Native Ads
        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.d(TAG, "onMediaDownloaded: ");
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On a load error the Facebook container is hidden and the banner container is
                // shown in its place.
                facebookAdView.setVisibility(View.GONE);
                bannerAdContainer.setVisibility(View.VISIBLE);
                Log.d(TAG, "onError: ");
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // The containers are switched before the stale-ad check below, so they change even
                // when the loaded ad is ignored.
                facebookAdView.setVisibility(View.VISIBLE);
                bannerAdContainer.setVisibility(View.GONE);
                // Native ad is loaded and ready to be displayed
                if (nativeAd == null || nativeAd != ad) {
                    // Race condition, load() called again before last ad was displayed
                    return;
                }
                if (ad == null) {
                    Log.d(TAG, "onAdLoaded: ");
                    return;
                }
                // Unregister last ad
                nativeAd.unregisterView();


                // Add adChoicesContainer to the LinearLayout or RelativeLayout that will contain the AdChoices icon, and then add adChoicesView to adChoicesContainer:
                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeAd, nativeAdLayout);
                // The container is cleared first, so repeated loads leave only one options view in
                // it.
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE keeps the button's space in the layout when the ad has no call to
                // action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Create a list of clickable views
                List<View> clickableViews = new ArrayList<>();
                // Only the title and the call-to-action button react to clicks.
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // Register the Title and CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(
                        facebookAdView,
                        nativeAdMedia,
                        nativeAdIcon,
                        clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "onAdClicked: ");
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "onLoggingImpression: ");
                // Native ad impression
            }
        };

        // Request an ad
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // selectedStation now holds the clicked station rather than the station whose neighbours
        // are listed.
        selectedStation = stationListAdapter.getItem(position);
        // Unticking removes the StationWeather whose StationId matches. A station that was already
        // in the group before this screen opened is not in stationList, so clicking it finds no
        // match and nothing changes.
        if (stations.get(position).isSelected) {
            Log.e(LOG_TAG, "Station already added in this group with id = " + group.id);

            for (StationWeather stationWeather : stationList) {
                if (stationWeather.StationId == selectedStation.PrimaryKey) {
                    stations.get(position).isSelected = false;
                    stationListAdapter.notifyDataSetChanged();

                    // The loop breaks right after remove, so iteration never continues over the
                    // changed list.
                    stationList.remove(stationWeather);
                    break;
                }
            }
            setAddSelectedStationButtonText(stationList);

        } else {
            stations.get(position).isSelected = true;
            stationListAdapter.notifyDataSetChanged();

            // The checkbox image of the clicked row is also set directly, as well as through
            // notifyDataSetChanged.
            ImageView imageView = (ImageView) view.findViewById(R.id.station_selectImage);
            imageView.setImageResource(R.drawable.checkbox_checked);

            StationWeather stationWeather = new StationWeather();
            stationWeather.Station = selectedStation;
            stationWeather.StationId = selectedStation.PrimaryKey;
            stationWeather.StationCode = selectedStation.Code;
            stationWeather.StationName = selectedStation.Name;
            // The entry is linked to the intent's group, and addSelectedStations later reads that
            // id.
            stationWeather.Mygroupid = group.id;

            stationList.add(stationWeather);
            setAddSelectedStationButtonText(stationList);
        }
    }

    private void setupView() {
        lvStations = (ListView) findViewById(R.id.nearby_station_list);
        progressBar = findViewById(R.id.nearby_station_list_progress_bar);
        // At this point selectedStation is the station whose nearbyStations list is shown.
        selectedStation = CommonFunctions.selectedStation;

        stationList = new ArrayList<StationWeather>();

        addSelectedStationButton = (TextView) findViewById(R.id.add_selected_station_button);
        setAddSelectedStationButtonText(stationList);

        addSelectedStationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                addSelectedStations(stationList);
                finish();
            }
        });
        // Needs lvStations and selectedStation, both set above.
        refreshAdpterData();
    }

    private void refreshAdpterData() {
        // Stations already in this group keep whatever isSelected value they carry. Only the
        // others are cleared below.
        stations = selectedStation.nearbyStations;
        // Unmark stations that are not yet added to this group
        for (Station station : stations) {
            StationWeather stationWeather = new StationWeather();
            if (!stationWeather.isStationAlreadyAdded(station.PrimaryKey, group.id)) {
                station.isSelected = false;
            }
        }
        stationListAdapter = new NearByStationListAdapter(
                NearByStationListActivity.this, R.layout.nearby_station_item,
                stations, group.id);
        lvStations.setAdapter(stationListAdapter);
        lvStations.setDivider(null);
        lvStations.setDividerHeight(0);
        lvStations.setOnItemClickListener(this);

        Comparator<Station> comparator = new Comparator<Station>() {

            @Override
            public int compare(Station lhs, Station rhs) {
                // Sorts by ascending distance, so a station at 3.2 comes before one at 10.5.
                return Double.compare(lhs.distance, rhs.distance);
            }
        };
        stationListAdapter.sort(comparator);
    }

    private void setAddSelectedStationButtonText(
            ArrayList<StationWeather> stationList) {
        // With two stations ticked, the label reads the add_selected_station text followed by
        // "(2)".
        addSelectedStationButton.setText(getString(R.string.add_selected_station) + "(" + stationList.size() + ")");
        if (stationList.size() < 1) {
            addSelectedStationButton.setEnabled(false);
        } else {
            addSelectedStationButton.setEnabled(true);
        }
    }

    /**
     * A station stored already but not in this group is linked with savetoGroup. One already in
     * this group is skipped. One not stored at all is saved with save(). RESULT_OK is set inside
     * the loop, so it is set only when the list is not empty.
     */
    private void addSelectedStations(ArrayList<StationWeather> stationList) {
        for (StationWeather stationWeather : stationList) {
            if (stationWeather.isStationAlreadyAdded(stationWeather.StationId)) {
                if (!stationWeather.isStationAlreadyAdded(stationWeather.StationId, group.id)) {
                    stationWeather.savetoGroup();
                }
            } else {
                stationWeather.save();
            }
            setResult(RESULT_OK);
        }
    }

}
