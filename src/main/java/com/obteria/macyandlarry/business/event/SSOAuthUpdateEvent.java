/*
 * Event carrying freshly fetched SSO details; the constructor sets them and subscribers read the
 * public field.
 */
package com.obteria.macyandlarry.business.event;

import com.obteria.macyandlarry.entity.SSOAuthInfo;

/**
 * SSO 信息已重新取得(AuthSyncManager.syncAuthInfo)，发到 org.greenrobot 的 EventBus。
 */
public class SSOAuthUpdateEvent {
    public SSOAuthInfo authInfo;

    public SSOAuthUpdateEvent(SSOAuthInfo authInfo) {
        this.authInfo = authInfo;
    }
}
