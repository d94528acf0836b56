// Stand-in for the Baidu map SDK 2.x (not served; a renderer): the map view. It draws no tiles. It keeps its camera
// (MapController) and overlays, maps points to pixels with a plain linear projection (256 px span 360 degrees at zoom 0,
// doubling per level, centred on the camera), and turns a tap into a marker tap (ItemizedOverlay.onTap) or else a map
// tap (MKMapTouchListener.onMapClick). Popups (PopupOverlay) are child views.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final List<MKMapTouchListener> touchListeners = new ArrayList<MKMapTouchListener>();
    private float downX;
    private float downY;

    private final Projection projection = new Projection() {
        @Override
        public Point toPixels(GeoPoint point, Point out) {
            Point p = out != null ? out : new Point();
            GeoPoint c = controller.getCenter();
            double scale = pixelsPerDegree();
            p.x = (int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - c.getLongitudeE6()) / 1E6 * scale);
            p.y = (int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - c.getLatitudeE6()) / 1E6 * scale);
            return p;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            GeoPoint c = controller.getCenter();
            double scale = pixelsPerDegree();
            return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - getHeight() / 2.0) / scale * 1E6),
                    (int) Math.round(c.getLongitudeE6() + (x - getWidth() / 2.0) / scale * 1E6));
        }
    };

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, controller.getZoom()) / 360.0;
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    /** The centre the camera shows. */
    public GeoPoint getMapCenter() {
        return controller.getCenter();
    }

    public float getZoomLevel() {
        return controller.getZoom();
    }

    /** The highest zoom level at which both points fit in the view. */
    public float getZoomToBound(GeoPoint a, GeoPoint b) {
        double lat = Math.abs(a.getLatitudeE6() - b.getLatitudeE6()) / 1E6;
        double lon = Math.abs(a.getLongitudeE6() - b.getLongitudeE6()) / 1E6;
        double fitLat = lat == 0 ? Double.MAX_VALUE : Math.max(getHeight(), 1) * 360.0 / (256 * lat);
        double fitLon = lon == 0 ? Double.MAX_VALUE : Math.max(getWidth(), 1) * 360.0 / (256 * lon);
        double level = Math.floor(Math.log(Math.min(fitLat, fitLon)) / Math.log(2));
        return (float) Math.max(MapController.MIN_ZOOM, Math.min(MapController.MAX_ZOOM, level));
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void regMapTouchListner(MKMapTouchListener listener) {
        touchListeners.add(listener);
    }

    /** Redraws the map after its overlays changed. */
    public void refresh() {
        invalidate();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        overlays.clear();
        touchListeners.clear();
    }

    public void onSaveInstanceState(Bundle state) {
        GeoPoint c = controller.getCenter();
        state.putIntArray("baidu_map_center", new int[]{c.getLatitudeE6(), c.getLongitudeE6()});
        state.putFloat("baidu_map_zoom", controller.getZoom());
    }

    public void onRestoreInstanceState(Bundle state) {
        int[] c = state.getIntArray("baidu_map_center");
        if (c != null) {
            controller.setCenter(new GeoPoint(c[0], c[1]));
            controller.setZoom(state.getFloat("baidu_map_zoom"));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                tap(projection.fromPixels((int) event.getX(), (int) event.getY()));
            }
        }
        return true;
    }

    /** The topmost marker under the point takes the tap; otherwise the map touch listeners get it. */
    private void tap(GeoPoint point) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            if (o instanceof ItemizedOverlay && ((ItemizedOverlay<?>) o).onTap(point, this)) {
                return;
            }
        }
        for (MKMapTouchListener l : new ArrayList<MKMapTouchListener>(touchListeners)) {
            l.onMapClick(point);
        }
    }
}
