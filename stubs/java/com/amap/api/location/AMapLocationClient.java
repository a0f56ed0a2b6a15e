// Stand-in for the AMap SDK's AMapLocationClient: the newest last known location of the mode's Android
// providers, later on the main looper (every 2 s unless once); none known -> error 13.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Answers startLocation with attempts on the main looper, each reporting the newest last known
 * location among the mode's providers, or error 13 when there is none. Unlike the SDK, it never
 * takes a fresh fix and only reads Android's stored locations, repeating every 2000 ms.
 */
public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable locate = this::locate;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        // Removing the pending attempt first keeps repeated starts from stacking attempts.
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : option.locationMode.providers) {
            Location known = manager.getLastKnownLocation(provider);
            // Only a strictly newer time replaces the pick, so on a tie the provider listed
            // earlier wins.
            if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                newest = known;
            }
        }
        // The repeat is scheduled before the listener runs, so a listener that calls stopLocation
        // cancels it.
        if (!option.onceLocation) {
            handler.postDelayed(locate, 2000);
        }
        if (listener != null) {
            // With no known location, the reply is a fresh Location from the lbs provider at 0,0
            // carrying error 13.
            listener.onLocationChanged(newest != null ? new AMapLocation(newest, 0, "success")
                    : new AMapLocation(new Location("lbs"), 13, "定位失败，GPS、网络和融合定位都没有可用位置"));
        }
    }
}
