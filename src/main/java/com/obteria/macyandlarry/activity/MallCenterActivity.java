/*
 * Opens the mall web page in a pull-to-refresh web view, using a URL that carries the area code,
 * two cookie values, a timestamp in seconds and an MD5 token. loadMallUrl builds the URL once
 * after the base activity is created. Each refresh reloads that same URL, so the timestamp and
 * token are not renewed.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.util.CookeiUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.Md5Util;
import com.valrivel.common.widget.webview.PBWebView;
import com.valrivel.register.manager.DomainManager;

public class MallCenterActivity extends BaseWebActivity {

    PullToRefreshScrollView scrollView;
    String mallUrl;

    private void loadMallUrl() {
        Domain domain = DomainManager.getInstance().getDomain(getContext());
        String areacode = domain.getAreaCode();
        String ut = CookeiUtil.getCookieValue("ut");
        String deviceType = CookeiUtil.getCookieValue("deviceType");
        // The build's debug flag chooses which of the two key resources goes into the token.
        String key = Init.isDebug ? getString(R.string.mall_center_debug_key) : getString(R.string.mall_center_release_key);

        // Unix time in seconds; the same value is signed and sent as the timestamp parameter.
        long currDate = System.currentTimeMillis() / 1000;
        StringBuilder buffer = new StringBuilder();
        buffer.append(areacode);
        buffer.append(ut);
        buffer.append(deviceType);
        buffer.append(currDate);
        buffer.append(key);
        // The token is the MD5 of areacode, ut, deviceType, seconds and key joined in that order
        // with no separators, and it is upper-cased in the URL.
        String token = Md5Util.getMD5(buffer.toString());
        mallUrl = domain.getXyshop_url() + "?serAreaCode=" + areacode + "&ut=" + ut + "&devicetype=" + deviceType + "&token=" + token.toUpperCase() + "&timestamp=" + currDate;
        scrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_view);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> v) {
                loadUrl(mallUrl);
                // The refresh indicator is cleared right after the load starts, not when the page
                // finishes.
                scrollView.onRefreshComplete();
            }
        });
        loadUrl(mallUrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mall_center;
    }

    @Override
    protected PBWebView createWebView() {
        return (PBWebView) findViewById(R.id.pb_webview);
    }

    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMallUrl();
    }

}
