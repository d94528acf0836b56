// Stand-in for the Baidu map SDK 2.x (not served; a renderer): a city whose offline map can be downloaded (size in
// bytes).
package com.baidu.mapapi.map;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    public int size;
}
