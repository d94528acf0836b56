// Stand-in for the Baidu map SDK 2.x (not served; a renderer): the camera of a MapView (centre and zoom level). Gesture
// and compass settings are accepted and have nothing to act on.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    /** Zoom levels of the 2.x SDK. */
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;

    private final MapView mapView;
    /** Tian'anmen, where the SDK opens before anything is set. */
    private GeoPoint center = new GeoPoint(39915000, 116404000);
    private float zoom = 12f;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setZoom(float zoomLevel) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        mapView.refresh();
    }

    /** Moves the centre to the point (at once: nothing animates here). A null point is ignored. */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        if (point != null) {
            center = point;
            mapView.refresh();
        }
    }

    public void setRotationGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    public void enableClick(boolean enabled) {
    }

    public void setCompassMargin(int x, int y) {
    }

    GeoPoint getCenter() {
        return center;
    }

    float getZoom() {
        return zoom;
    }
}
