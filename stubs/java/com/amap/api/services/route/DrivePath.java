// Stand-in for the AMap SDK's DrivePath: metres, seconds and steps (read as fields here).
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
    public final float distance;
    public final long duration;
    public final List<DriveStep> steps;

    DrivePath(float distance, long duration, List<DriveStep> steps) {
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }
}
