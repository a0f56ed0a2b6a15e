// Stand-in for the AMap SDK's AMapLocation: an Android Location with an error code (0: a fix) and text.
package com.amap.api.location;

import android.location.Location;

/**
 * Copies the Android Location it is given and adds the error code and text passed in; unlike the
 * SDK class, which also carries address and place fields, it holds nothing more.
 */
public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;

    public AMapLocation(Location location, int errorCode, String errorInfo) {
        super(location);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
