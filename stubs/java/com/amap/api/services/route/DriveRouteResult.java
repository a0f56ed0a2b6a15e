// Stand-in for the AMap SDK's DriveRouteResult: the paths found (read as a field here).
package com.amap.api.services.route;

import java.util.List;

public class DriveRouteResult {
    public final List<DrivePath> paths;

    DriveRouteResult(List<DrivePath> paths) {
        this.paths = paths;
    }
}
