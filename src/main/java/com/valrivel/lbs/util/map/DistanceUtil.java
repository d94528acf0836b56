/*
 * Great-circle distance in meters between two GeoPoints, computed with the haversine formula on a
 * sphere of radius 6378137 m.
 */
package com.valrivel.lbs.util.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 两个地图点之间的球面距离(米)。
 */
public class DistanceUtil {

    private static final double EARTH_RADIUS = 6378137.0;

    public static double getDistance(GeoPoint a, GeoPoint b) {
        // Microdegrees are converted back to degrees and then to radians.
        double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6);
        double lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // min(1, ...) keeps asin's argument in range when rounding pushes sqrt(h) just above 1, as
        // near antipodal points.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
