// Stand-in for the AMap SDK's AMapException (its success code).
package com.amap.api.services.core;

public class AMapException extends Exception {
    /**
     * This stub defines only the success code, while the SDK's AMapException also carries many
     * error codes and messages.
     */
    public static final int CODE_AMAP_SUCCESS = 1000;
}
