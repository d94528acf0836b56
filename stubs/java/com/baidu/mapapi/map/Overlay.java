// Stand-in for the Baidu map SDK 2.x (not served; a renderer): what MapView.getOverlays() holds.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
