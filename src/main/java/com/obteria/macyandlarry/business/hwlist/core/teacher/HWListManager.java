/*
 * Loads one homework type off the main thread, either from the server or from local storage, and
 * passes the outcome to a HWListCallback on the main thread. A successful load reports
 * onHwListLoaded and then onRefreshed. A failed load reports onError and then onRefreshed. Saving
 * goes straight to the HWListProvider on the caller's thread. Unsubscribing the returned
 * Subscription before the result arrives stops any further callbacks.
 */
package com.obteria.macyandlarry.business.hwlist.core.teacher;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.entity.HWContent;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 老师的作业列表：在后台载入(刷新时取服务器上的，否则取本机保存的)，在主线程交给页面；保存作业。
 */
public class HWListManager {

    private final HWListProvider provider;
    private final HWListCallback callback;

    public HWListManager(HWListProvider provider, HWListCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }

    /**
     * 载入一类作业：refresh 为 true 时取服务器上最新的一页，否则取本机保存的。结果交给 onHwListLoaded，失败交给
     * onError，之后都是 onRefreshed。载入结束后返回的 Subscription 即为已退订。
     */
    public Subscription loadHomeworks(final boolean refresh, final int hwType) {
        // fromCallable defers the provider call until subscription, so the read runs on the io
        // scheduler rather than on the caller's thread.
        return Observable.fromCallable(new Callable<List<HWContent>>() {
            @Override
            public List<HWContent> call() throws Exception {
                return refresh ? provider.fetch(hwType) : provider.kept(hwType);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<HWContent>>() {
            @Override
            public void onCompleted() {
                callback.onRefreshed();
            }

            @Override
            public void onError(Throwable e) {
                // Wrapping keeps the callback's VolleyError signature for any failure, such as an
                // exception thrown while reading local storage.
                callback.onError(e instanceof VolleyError ? (VolleyError) e : new VolleyError(e));
                callback.onRefreshed();
            }

            @Override
            public void onNext(List<HWContent> homeworks) {
                callback.onHwListLoaded(homeworks);
            }
        });
    }

    /** 保存作业到本机；notify 时告诉页面(saveOffline) */
    public void saveHomeworks(List<HWContent> homeworks, boolean notify) {
        // Runs synchronously, so a call from the main thread blocks it until provider.save
        // returns.
        provider.save(homeworks);
        if (notify) {
            callback.saveOffline();
        }
    }
}
