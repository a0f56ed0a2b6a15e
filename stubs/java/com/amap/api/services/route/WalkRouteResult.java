// Stand-in for the AMap SDK's WalkRouteResult: named by the route listener; the stand-in plans
// driving routes only, so none is ever made.
package com.amap.api.services.route;

public class WalkRouteResult {
}
