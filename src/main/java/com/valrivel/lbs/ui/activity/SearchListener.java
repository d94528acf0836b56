/*
 * Search listener for CustomCycleAreaActivity; the activity argument is not kept.
 */
package com.valrivel.lbs.ui.activity;

import com.baidu.mapapi.search.MKSearchListener;

/**
 * 地图检索的结果。设置安全区域界面不发起检索，没有结果要处理。
 */
class SearchListener implements MKSearchListener {

    SearchListener(CustomCycleAreaActivity activity) {
    }
}
