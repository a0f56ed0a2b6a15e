// Stand-in for the AMap SDK's AMapLocationClientOption (no network here: timeout and address are kept only).
package com.amap.api.location;

public class AMapLocationClientOption {
    /** A mode and the Android location providers it reads. */
    public enum AMapLocationMode {
        /**
         * Only this mode exists in this stub; the SDK's AMapLocationMode also has Battery_Saving
         * and Device_Sensors.
         */
        Hight_Accuracy("gps", "network", "fused");

        final String[] providers;

        AMapLocationMode(String... providers) {
            this.providers = providers;
        }
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean onceLocation;
    long httpTimeOut = 30000;
    boolean needAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long millis) {
        httpTimeOut = millis;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }
}
