// Stand-in for the AMap SDK's BusRouteResult; only driving routes are planned, so none is made.
package com.amap.api.services.route;

public class BusRouteResult {
}
