/*
 * Presenter for homework lists that loads pages of HWContent from a HomeworkDataSource, narrows
 * them with list filters chosen by a page code, and pushes results into a CircleListWapper and a
 * HomeworkView. loadContent and loadOldData fetch and add items, then, for page code 9, trigger
 * updateSubmitStatus; the other update methods refresh items already in the wrapper from
 * comma-joined id strings. Each pipeline subscribes on the RxJava io scheduler and delivers to a
 * subscriber on the Android main thread, so data-source calls and wrapper merges run off the UI
 * thread. The view is only called from the main thread.
 */
package com.obteria.macyandlarry.business.homework.content.loader;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.business.event.HomeworkChangedEvent;
import com.obteria.macyandlarry.business.filter.BatchListFilter;
import com.obteria.macyandlarry.business.filter.MessageListFilter;
import com.obteria.macyandlarry.business.filter.SubmitListFilter;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.util.LogUtil;

import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class HomeworkContentPresenter extends com.obteria.macyandlarry.business.base.BasePresenter {


    private final HomeworkDataSource dataSource;
    private final HomeworkView view;

    /**
     * The same data source and view go to BasePresenter and are also kept here under their
     * concrete types, so the pipelines can call their specific methods.
     */
    public HomeworkContentPresenter(HomeworkDataSource dataSourceRepository, HomeworkView baseView) {
        super(dataSourceRepository, baseView);
        this.dataSource = dataSourceRepository;
        view = baseView;
    }

    /**
     * Joins the non-empty batch_id values with commas, skipping null or empty ones; for ids "7",
     * "" and "9" the builder holds "7,9," and the trailing comma is cut to give "7,9". A null or
     * empty list, or one with no usable ids, returns "", which the update methods treat as nothing
     * to do.
     */
    private String joinBatchIds(List<HWContent> records) {
        String batch_ids = "";
        if (records != null && records.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (HWContent msg : records) {
                String tmp = msg.batch_id;
                if (!TextUtils.isEmpty(tmp)) {
                    sb.append(tmp + ",");
                }
            }
            batch_ids = sb.toString();
            // Every append ends with a comma, so any non-empty result has one trailing comma to
            // remove here.
            if (!TextUtils.isEmpty(batch_ids)) {
                if (batch_ids.lastIndexOf(",") != -1) {
                    batch_ids = batch_ids.substring(0, batch_ids.length() - 1);
                }
            }
        }
        return batch_ids;
    }

    /**
     * Same joining as joinBatchIds, but takes message_id when isMsg is true and getSubmitId()
     * otherwise. If anything in the loop throws, ids has not been assigned yet, so the catch leads
     * to returning "".
     */
    private String joinIds(List<HWContent> records, boolean isMsg) {
        String ids = "";
        try {

            if (records != null && records.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (HWContent musr : records) {
                    String tmp = isMsg ? musr.message_id : musr.getSubmitId();
                    if (!TextUtils.isEmpty(tmp)) {
                        sb.append(tmp + ",");
                    }
                }
                ids = sb.toString();
                if (!TextUtils.isEmpty(ids)) {
                    if (ids.lastIndexOf(",") != -1) {
                        ids = ids.substring(0, ids.length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }


    /**
     * Loads a page of items and adds the result to the wrapper. When pull2refresh is set, view.a()
     * is called before the request and view.b() once a result or error arrives.
     */
    public Subscription loadContent(final boolean pull2refresh, final CircleListWapper<HWContent> wapper, final int page) {
        if (pull2refresh) {
            view.a();
        }
        // The observable is obtained on the caller's thread with 0 as the first argument; only the
        // subscription to it runs on the io scheduler.
        Observable<List<HWContent>> hwContentObservable = dataSource.a(0, page);
        return hwContentObservable.subscribeOn(Schedulers.io()).flatMap(new Func1<List<HWContent>, Observable<List<HWContent>>>() {
            @Override
            public Observable<List<HWContent>> call(List<HWContent> records) {
                return dataSource.a(records, page);
            }
        }).map(new Func1<List<HWContent>, List<HWContent>>() {
            @Override
            public List<HWContent> call(List<HWContent> hwContents) {
                // Items pass through unchanged unless the list is non-empty and the page code is
                // 16, 18 or 21. A filter result replaces the list only when it is non-null and
                // non-empty, so an empty filter result keeps the earlier list.
                List<HWContent> ids = hwContents;
                if (hwContents != null && hwContents.size() > 0) {
                    switch (page) {
                        case 16:
                            ids = dataSource.b(hwContents);
                            List<HWContent> hwContents0 = new MessageListFilter().a(wapper.items.size(), joinBatchIds(ids), false);
                            if (hwContents0 != null && hwContents0.size() > 0) {
                                ids = hwContents0;
                            }
                            break;
                        case 18:
                            ids = dataSource.b(hwContents);
                            List<HWContent> hwContents1 = new BatchListFilter().a(wapper.items.size(), joinBatchIds(ids), false);
                            if (hwContents1 != null && hwContents1.size() > 0) {
                                ids = hwContents1;
                            }
                            break;
                        case 21:
                            // Unlike codes 16 and 18, code 21 skips dataSource.b and filters the
                            // fetched list directly.
                            ids = hwContents;
                            List<HWContent> hwContents2 = new SubmitListFilter().a(wapper.items.size(), joinBatchIds(ids), false);
                            if (hwContents2 != null && hwContents2.size() > 0) {
                                ids = hwContents2;
                            }
                            break;
                    }
                }
                // Runs for every page code and even when the list is empty, before the result is
                // handed to the main thread.
                dataSource.a(page);
                return ids;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<HWContent>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On error the wrapper and the view's b(boolean) callback are left untouched; only
                // the refresh callback is closed.
                if (pull2refresh) {
                    view.b();
                }
            }

            @Override
            public void onNext(List<HWContent> hwContents) {
                if (pull2refresh) {
                    view.b();
                }
                // A null or empty list counts as no more data: nothing is added, view.b(true) is
                // called, and the HomeworkChangedEvent is still posted.
                boolean isNoMoreData = (hwContents == null || hwContents.isEmpty());
                if (!isNoMoreData) {
                    wapper.addOldData(hwContents);
                }
                view.b(isNoMoreData);
                EventBus.getDefault().post(new HomeworkChangedEvent());
                // Only page code 9 with new items starts a status refresh, using message ids
                // because isM is true.
                if (!isNoMoreData) {
                    switch (page) {
                        case 9:
                            updateSubmitStatus(wapper, hwContents, true);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Page codes 9, 16 and 18 go to clearPendingPage; any other value, including 21, does nothing.
     */
    public void cancelPending(int page) {
        switch (page) {
            case 9:
                clearPendingPage(page);
                break;
            case 16:
                clearPendingPage(page);
                break;
            case 18:
                clearPendingPage(page);
                break;
        }
    }


    // A full page is used as is; otherwise the data source completes it.
    @Nullable
    private Observable<List<HWContent>> fetchPage(List<HWContent> records0, CircleListWapper<HWContent> wapper0, int page) {
        // The page size is read from a string resource and parsed with Integer.valueOf, which
        // throws NumberFormatException if the resource text is not an integer. With a size of 20,
        // a list of 12 records (or null) goes to the data source together with the wrapper, while
        // 20 or more are emitted as they are.
        int p = Integer.valueOf(UxinApplication.getContext().getString(R.string.homework_page_data_num));
        if (records0 == null || records0.size() < p) {
            return dataSource.a(records0, wapper0, page);
        } else {
            return Observable.just(records0);
        }
    }

    /**
     * Only when dataSource.b(page) returns true are dataSource.a(page) and view.g_() called, in
     * that order.
     */
    private void clearPendingPage(int page) {
        boolean isPending = dataSource.b(page);
        if (isPending) {
            dataSource.a(page);
            this.view.g_();
        }
    }

    /**
     * Refreshes batch status for the given records. The id string is built eagerly on the caller's
     * thread by Observable.just, before any scheduler applies; no Subscription is returned, so the
     * caller cannot cancel it.
     */
    public void updateBatchStatus(final CircleListWapper<HWContent> wapper, List<HWContent> unReadRecord) {
        Observable<String> idsObservable = Observable.just(joinBatchIds(unReadRecord));
        idsObservable.subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<List<HWContent>>>() {
            @Override
            public Observable<List<HWContent>> call(String s) {
                // An empty id string completes without emitting, so neither view.f_() nor the log
                // line in onNext runs.
                if (TextUtils.isEmpty(s)) {
                    return Observable.empty();
                }
                return dataSource.a(wapper.items.size(), s);
            }
        }).doOnNext(new Action1<List<HWContent>>() {
            @Override
            public void call(List<HWContent> hwContents) {
                if (hwContents == null || hwContents.isEmpty()) {
                    return;
                }
                // Merges the fetched list into wapper.items on the io thread, before the
                // main-thread subscriber is notified.
                dataSource.a(wapper.items, hwContents);
            }
        }).map(new Func1<List<HWContent>, Boolean>() {
            @Override
            public Boolean call(List<HWContent> hwContents) {
                // True only for a non-empty fetch; that selects view.f_() on the main thread,
                // otherwise a log line.
                return hwContents != null && hwContents.size() > 0;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e(e);
            }

            @Override
            public void onNext(Boolean hwContents) {
                if (hwContents) {
                    view.f_();
                } else {
                    LogUtil.e("updateStatus: update is false!");
                }
            }
        });
    }

    /**
     * isM picks the id field in joinIds: message_id when true, the submit id when false. The
     * result reaches view.f_() only if the final check passes.
     */
    public void updateSubmitStatus(final CircleListWapper<HWContent> wapper, List<HWContent> unReadRecord, boolean isM) {
        Observable<String> idsObservable = Observable.just(joinIds(unReadRecord, isM));
        idsObservable.subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<HWContentStatus>>() {
            @Override
            public Observable<HWContentStatus> call(String s) {
                if (TextUtils.isEmpty(s)) {
                    return Observable.empty();
                }
                return dataSource.a(s);
            }
        }).doOnNext(new Action1<HWContentStatus>() {
            @Override
            public void call(HWContentStatus hwContentStatus) {
                if (hwContentStatus != null) {
                    // The two doOnNext steps run in order for each status: first
                    // dataSource.a(status), then the merge into wapper.items.
                    dataSource.a(hwContentStatus);
                }
            }
        }).doOnNext(new Action1<HWContentStatus>() {
            @Override
            public void call(HWContentStatus hwContentStatus) {
                if (hwContentStatus != null) {
                    dataSource.a(wapper.items, hwContentStatus);
                }
            }
        }).map(new Func1<HWContentStatus, Boolean>() {
            @Override
            public Boolean call(HWContentStatus hwContents) {
                // A null status maps to false without calling the data source; otherwise the data
                // source's answer for hw_msgs decides.
                return hwContents != null && dataSource.a(hwContents.hw_msgs);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e(e);
            }

            @Override
            public void onNext(Boolean hwContents) {
                if (hwContents) {
                    view.f_();
                } else {
                    LogUtil.e("updateStatus: update is false!");
                }
            }
        });
    }

    /**
     * 加载往期数据
     */
    public Subscription loadOldData(final boolean pull2refresh, final CircleListWapper<HWContent> wapper, final int page) {
        if (pull2refresh) {
            view.a();
        }
        // The current item count is passed as the first argument, where loadContent passes 0.
        Observable<List<HWContent>> msgListObservable = dataSource.a(wapper.items.size(), page);
        return msgListObservable.subscribeOn(Schedulers.io()).flatMap(new Func1<List<HWContent>, Observable<List<HWContent>>>() {
            @Override
            public Observable<List<HWContent>> call(List<HWContent> records) {
                // fetchPage either emits the list it was given or defers to the data source,
                // depending on the configured page size.
                return fetchPage(records, wapper, page);
            }
        }).doOnNext(new Action1<List<HWContent>>() {
            @Override
            public void call(List<HWContent> hwContents) {
                // Called once for every emitted list, before the map step.
                dataSource.a();
            }
        }).doOnNext(new Action1<List<HWContent>>() {
            @Override
            public void call(List<HWContent> hwContents) {

            }
        }).map(new Func1<List<HWContent>, List<HWContent>>() {
            @Override
            public List<HWContent> call(List<HWContent> records) {
                // ids stays null for an empty fetch, for an empty result from dataSource.d, and
                // for any page code other than 9, 16, 18 or 21; onNext treats null as no more
                // data.
                List<HWContent> ids = null;
                if (records != null && records.size() > 0) {
                    List<HWContent> records0 = dataSource.d(records, wapper.items);
                    if (records0 != null && records0.size() > 0) {
                        switch (page) {
                            case 9:
                                // Code 9 takes the result of dataSource.d without filtering; codes
                                // 16, 18 and 21 try a filter and keep records0 when it returns
                                // null or empty.
                                ids = records0;
                                break;
                            case 16:
                                ids = records0;
                                List<HWContent> hwContents0 = new MessageListFilter().a(wapper.items.size(), joinBatchIds(ids), false);
                                if (hwContents0 != null && hwContents0.size() != 0) {
                                    ids = hwContents0;
                                }
                                break;

                            case 18:
                                ids = records0;
                                List<HWContent> hwContents1 = new BatchListFilter().a(wapper.items.size(), joinBatchIds(ids), false);
                                if (hwContents1 != null && hwContents1.size() != 0) {
                                    ids = hwContents1;
                                }
                                break;
                            case 21:
                                ids = records0;
                                List<HWContent> hwContents2 = new SubmitListFilter().a(wapper.items.size(), joinBatchIds(ids), false);
                                if (hwContents2 != null && hwContents2.size() != 0) {
                                    ids = hwContents2;
                                }
                                break;
                        }
                    } else {
                        LogUtil.v("loadOldData->no more data!");
                    }
                }
                return ids;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<HWContent>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any error in the chain is reported to view.a as a VolleyError, in addition to
                // closing the refresh callback when pull2refresh is set.
                if (pull2refresh) {
                    view.b();
                }
                view.a(new VolleyError("没有更多数据了"));
            }

            @Override
            public void onNext(List<HWContent> hwContents) {
                if (pull2refresh) {
                    view.b();
                }
                // Unlike loadContent, this path posts no HomeworkChangedEvent and makes no
                // dataSource.a(page) call.
                boolean isNoMoreData = (hwContents == null || hwContents.isEmpty());
                if (!isNoMoreData) {
                    wapper.addOldData(hwContents);
                }
                view.b(isNoMoreData);
                if (!isNoMoreData) {
                    switch (page) {

                        case 9:
                            updateSubmitStatus(wapper, hwContents, true);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Same pipeline as updateBatchStatus, but it fetches with dataSource.b and merges into
     * wapper.items with dataSource.b(list, list). An empty id string completes silently.
     */
    public void updateBatchContent(final CircleListWapper<HWContent> wapper, List<HWContent> unReadRecord) {
        Observable<String> idsObservable = Observable.just(joinBatchIds(unReadRecord));
        idsObservable.subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<List<HWContent>>>() {
            @Override
            public Observable<List<HWContent>> call(String s) {
                if (TextUtils.isEmpty(s)) {
                    return Observable.empty();
                }
                return dataSource.b(wapper.items.size(), s);
            }
        }).doOnNext(new Action1<List<HWContent>>() {
            @Override
            public void call(List<HWContent> hwContents) {
                if (hwContents == null || hwContents.isEmpty()) {
                    return;
                }
                dataSource.b(wapper.items, hwContents);
            }
        }).map(new Func1<List<HWContent>, Boolean>() {
            @Override
            public Boolean call(List<HWContent> hwContents) {
                return hwContents != null && hwContents.size() > 0;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e(e);
            }

            @Override
            public void onNext(Boolean hwContents) {
                if (hwContents) {
                    view.f_();
                } else {
                    LogUtil.e("updateStatus: update is false!");
                }
            }
        });
    }

    /**
     * Same pipeline again, using dataSource.c to fetch and to merge. view.f_() runs only when the
     * fetched list is non-empty; otherwise the log line is written.
     */
    public void updateMessageContent(final CircleListWapper<HWContent> wapper, List<HWContent> unReadRecord) {
        Observable<String> idsObservable = Observable.just(joinBatchIds(unReadRecord));
        idsObservable.subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<List<HWContent>>>() {
            @Override
            public Observable<List<HWContent>> call(String s) {
                if (TextUtils.isEmpty(s)) {
                    return Observable.empty();
                }
                return dataSource.c(wapper.items.size(), s);
            }
        }).doOnNext(new Action1<List<HWContent>>() {
            @Override
            public void call(List<HWContent> hwContents) {
                if (hwContents == null || hwContents.isEmpty()) {
                    return;
                }
                dataSource.c(wapper.items, hwContents);
            }
        }).map(new Func1<List<HWContent>, Boolean>() {
            @Override
            public Boolean call(List<HWContent> hwContents) {
                return hwContents != null && hwContents.size() > 0;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e(e);
            }

            @Override
            public void onNext(Boolean hwContents) {
                if (hwContents) {
                    view.f_();
                } else {
                    LogUtil.e("updateStatus: update is false!");
                }
            }
        });
    }
}
