package nl.belnotro.aeroweather.activity;

import android.widget.FrameLayout;

import com.proxy.ad.AdUtils;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;

/**
 * This class represents an Activity that can display AD banners.
 */
public class AdActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();

        // Check if this activity has a placeholder for an AD and if so,
        // add an AD-banner to this placeholder.
        FrameLayout bannerAdContainer = findViewById(R.id.bannerad_container);

        // Layouts without a bannerad_container are left alone, so any subclass can share this
        // onResume.
        if (bannerAdContainer != null) {
            // This is checked on every resume, so enabling pro features removes the banner the
            // next time the screen comes back.
            if (!AeroweatherApplication.isProFeatureEnabled()) {
                AdUtils.addSmartBanner(bannerAdContainer);
            } else {
                bannerAdContainer.setMinimumHeight(0);
                bannerAdContainer.removeAllViews();
            }
        }
    }
}
