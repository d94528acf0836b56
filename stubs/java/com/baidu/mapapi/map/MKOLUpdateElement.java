// Stand-in for the Baidu map SDK 2.x (not served; a renderer): the state of a city's offline map download: ratio in
// percent, status, and the city's centre.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKOLUpdateElement {
    public static final int DOWNLOADING = 1;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    public int size;
    public int ratio;
    public int status;
    public GeoPoint geoPt;
}
