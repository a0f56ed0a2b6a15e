// Stand-in for the AMap SDK's AMapException: here only its success code, which searches report.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
