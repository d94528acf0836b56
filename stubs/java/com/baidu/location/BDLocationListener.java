// Stand-in for the Baidu location SDK (not served; a device): receives the fixes LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
