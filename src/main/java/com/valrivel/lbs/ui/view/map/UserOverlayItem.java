/*
 * Map marker item for a card user that carries the user, the coordinate data type and the latest
 * location info alongside its point. Title and snippet start as null, and only the user has a
 * getter.
 */
package com.valrivel.lbs.ui.view.map;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valrivel.lbs.datafactory.bean.LocInfoBean;
import com.valrivel.lbs.datafactory.table.PingAnTongUserTable;

/**
 * 地图上辅卡用户的标注：持卡人、最近的定位信息及其坐标类型；片段(snippet)为定位时间。
 */
public class UserOverlayItem extends OverlayItem {

    private PingAnTongUserTable user;
    private String dataType;
    private LocInfoBean locInfo;

    /**
     * @param point 标注位置，还没有定位时为 null
     */
    public UserOverlayItem(GeoPoint point) {
        // Title and snippet start null, so UserOverlay shows an empty snippet until one is set.
        super(point, null, null);
    }

    public PingAnTongUserTable getUser() {
        return user;
    }

    public void setUser(PingAnTongUserTable user) {
        this.user = user;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setLocInfo(LocInfoBean locInfo) {
        this.locInfo = locInfo;
    }
}
