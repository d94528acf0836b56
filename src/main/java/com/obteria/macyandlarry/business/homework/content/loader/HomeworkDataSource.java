/*
 * Holds per-type homework lists in memory, keyed by page number. Each list is loaded lazily from a
 * JSON preference, and all loaded lists are written back after each change. Server pages, batch
 * contents and submit statuses are fetched through HWApi inside lazy Observables. Items are
 * matched by key(), which prefers message_id over batch_id. The static KEPT_BY_BATCH index maps
 * batch ids to kept items across all instances, so FinishedIdFilter can find them. keep() puts a
 * fresh first page at the front and raises the pending flag; the older-items loader appends unseen
 * items at the back.
 */
package com.obteria.macyandlarry.business.homework.content.loader;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.homework.HWApi;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;

/**
 * 作业列表的数据：服务器上的作业，以及本机保存的每一类(message_type，即列表的 page)作业，新的在前。
 * 本机保存的作业在偏好设置 "homework_kept_<类型>"(JSON)，新作业提示在 "homework_pending_<类型>"。
 * 取服务器的方法返回的 Observable 在订阅的线程上等应答。
 */
public class HomeworkDataSource {

    /** 已保存的作业，按批次号(批量和消息作业的过滤按批次号找回作业) */
    private static final Map<String, HWContent> KEPT_BY_BATCH = new ConcurrentHashMap<String, HWContent>();

    private final Context context;
    /**
     * Only the types loaded through kept(page) appear here; a() persists just these, and status
     * updates walk just these.
     */
    private final Map<Integer, List<HWContent>> kept = new ConcurrentHashMap<Integer, List<HWContent>>();

    public HomeworkDataSource(Context context) {
        // Keeps the application context rather than the caller's, so the data source does not hold
        // a page alive.
        this.context = context.getApplicationContext();
    }

    /** 本机保存的批次号为 batchId 的作业，没有时为 null */
    public static HWContent keptRecord(String batchId) {
        // Null is checked first because ConcurrentHashMap rejects null keys. An id that was never
        // kept, or an empty id (index skips those), gives null.
        return batchId == null ? null : KEPT_BY_BATCH.get(batchId);
    }

    /** 本机保存的这一类作业，从 offset 起的一页 */
    public Observable<List<HWContent>> a(final int offset, final int page) {
        return Observable.fromCallable(new Callable<List<HWContent>>() {
            @Override
            public List<HWContent> call() {
                List<HWContent> all = kept(page);
                // Clamping to the list size turns an offset past the end into an empty page. With
                // 25 kept items and page size 10, offset 20 gives items 20 to 24, and offset 30
                // gives an empty list.
                int from = Math.min(offset, all.size());
                // The page is copied, so the caller gets a list detached from the kept one.
                return new ArrayList<HWContent>(all.subList(from, Math.min(all.size(), from + pageSize())));
            }
        });
    }

    /** 服务器上最新的一页，保存在本机作业的前面；取不到时为本机的 records */
    public Observable<List<HWContent>> a(final List<HWContent> records, final int page) {
        return Observable.fromCallable(new Callable<List<HWContent>>() {
            @Override
            public List<HWContent> call() {
                try {
                    // Requests offset 0, the newest page. On success it is merged into the kept
                    // list through keep() before being returned.
                    List<HWContent> fetched = HWApi.fetchHomeworks(context, page, 0, pageSize());
                    keep(page, fetched);
                    return fetched;
                } catch (VolleyError e) {
                    e.printStackTrace();
                    return records;
                }
            }
        });
    }

    /** 每个批次只留第一条(没有批次号的都留下) */
    public List<HWContent> b(List<HWContent> list) {
        List<HWContent> result = new ArrayList<HWContent>();
        List<String> batches = new ArrayList<String>();
        for (HWContent item : list) {
            // Keeps the first item of each batch in list order, and items without a batch id
            // always pass. Batches A, none, A, B give A, none, B.
            if (TextUtils.isEmpty(item.batch_id) || !batches.contains(item.batch_id)) {
                batches.add(item.batch_id);
                result.add(item);
            }
        }
        return result;
    }

    /** 清除这一类作业的新作业提示 */
    public void a(int page) {
        // Clears the homework_pending_<type> flag that keep() sets.
        PreferencesUtils.putBoolean(context, "homework_pending_" + page, false);
    }

    /** 这一类作业有没有新作业提示 */
    public boolean b(int page) {
        return PreferencesUtils.getBoolean(context, "homework_pending_" + page, false);
    }

    /**
     * 往期：本机的 records 不满一页时，从服务器取列表已有条数(wapper)之后的一页，不在 records 中的接在后面，并记在
     * 本机保存的作业后面(由 a() 写入)。
     */
    public Observable<List<HWContent>> a(final List<HWContent> records, final CircleListWapper<HWContent> wapper,
                                         final int page) {
        return Observable.fromCallable(new Callable<List<HWContent>>() {
            @Override
            public List<HWContent> call() throws Exception {
                // Works on a copy, so the caller's list is not changed; null records count as
                // empty.
                List<HWContent> result = records == null ? new ArrayList<HWContent>() : new ArrayList<HWContent>(records);
                // The server offset skips what the list already shows plus the records passed in:
                // 20 items in wapper and 5 records request from offset 25. Failures here are not
                // caught and reach the subscriber's onError.
                List<HWContent> fetched = HWApi.fetchHomeworks(context, page, wapper.items.size() + result.size(),
                        pageSize());
                List<HWContent> all = kept(page);
                for (HWContent item : fetched) {
                    if (indexOf(result, key(item)) < 0) {
                        result.add(item);
                    }
                    // An item goes into the returned list and into the kept list independently,
                    // each only if its key is missing there.
                    if (indexOf(all, key(item)) < 0) {
                        // Appended at the end because these items are older. The kept list changes
                        // only in memory here and reaches preferences on the next a() call.
                        all.add(item);
                        index(item);
                    }
                }
                return result;
            }
        });
    }

    /** 批量作业(按批次号，逗号分隔)的完成状态；size 为列表已有的条数 */
    public Observable<List<HWContent>> a(int size, String ids) {
        // Same request path as b(size, ids) and c(size, ids), only with the batch-status URL
        // resource.
        return fetchBatch(R.string.url_hw_batch_status, ids);
    }

    /** 把取到的完成状态写到列表中同一批次的作业上 */
    public void a(List<HWContent> items, List<HWContent> fetched) {
        for (HWContent status : fetched) {
            for (HWContent item : items) {
                // Every list item of a matching batch gets the status, so a batch shown as several
                // rows updates all of them. Items without a batch id never match.
                if (!TextUtils.isEmpty(item.batch_id) && item.batch_id.equals(status.batch_id)) {
                    copyStatus(status, item);
                }
            }
        }
    }

    /** 作业(逗号分隔的编号)最新的提交情况 */
    public Observable<HWContentStatus> a(final String ids) {
        return Observable.fromCallable(new Callable<HWContentStatus>() {
            @Override
            public HWContentStatus call() throws Exception {
                // HWApi is called at subscription time, not when this method returns; ids go to
                // the server as the comma-separated string.
                return HWApi.fetchSubmitStatus(context, ids);
            }
        });
    }

    /** 提交情况写到本机保存的作业上，并保存 */
    public void a(HWContentStatus status) {
        // Only types already loaded into kept are updated, and then all of them are written back
        // in one pass.
        for (Integer page : kept.keySet()) {
            a(kept.get(page), status);
        }
        a();
    }

    /** 提交情况写到列表中同一编号(message_id)的作业上 */
    public void a(List<HWContent> items, HWContentStatus status) {
        if (status.hw_msgs == null) {
            return;
        }
        for (HWContent msg : status.hw_msgs) {
            for (HWContent item : items) {
                // Matches on message_id only, so items that have just a batch id are left alone.
                if (!TextUtils.isEmpty(item.message_id) && item.message_id.equals(msg.message_id)) {
                    copyStatus(msg, item);
                }
            }
        }
    }

    /** 有没有作业的提交情况要更新 */
    public boolean a(List<HWContent> hwMsgs) {
        return hwMsgs != null && !hwMsgs.isEmpty();
    }

    /** 写入本机保存的作业 */
    public void a() {
        for (Map.Entry<Integer, List<HWContent>> entry : kept.entrySet()) {
            // Each loaded type is stored whole as JSON under homework_kept_<type>, replacing the
            // previous value; types never loaded keep their stored value.
            PreferencesUtils.putString(context, "homework_kept_" + entry.getKey(),
                    PreferencesUtils.toJson(entry.getValue()));
        }
    }

    /** records 中列表(items)里还没有的作业 */
    public List<HWContent> d(List<HWContent> records, List<HWContent> items) {
        List<HWContent> result = new ArrayList<HWContent>();
        for (HWContent record : records) {
            // A record counts as present if some item has the same key(). Records with no key at
            // all are always returned.
            if (indexOf(items, key(record)) < 0) {
                result.add(record);
            }
        }
        return result;
    }

    /** 批量作业(按批次号)的内容 */
    public Observable<List<HWContent>> b(int size, String ids) {
        return fetchBatch(R.string.url_hw_batch_content, ids);
    }

    /** 取到的批量作业替换列表中同一批次的作业 */
    public void b(List<HWContent> items, List<HWContent> fetched) {
        for (HWContent item : fetched) {
            for (int i = 0; i < items.size(); i++) {
                // Every position with the same batch id is replaced by the same fetched object, so
                // those rows then share one instance. Fetched items without a batch id replace
                // nothing.
                if (!TextUtils.isEmpty(item.batch_id) && item.batch_id.equals(items.get(i).batch_id)) {
                    items.set(i, item);
                }
            }
        }
    }

    /** 消息作业(按批次号)的内容 */
    public Observable<List<HWContent>> c(int size, String ids) {
        return fetchBatch(R.string.url_hw_message_content, ids);
    }

    /** 取到的消息作业替换列表中同一编号(message_id)的作业 */
    public void c(List<HWContent> items, List<HWContent> fetched) {
        for (HWContent item : fetched) {
            // indexOf compares this message_id with key() of each list item. The first match is
            // replaced, and later duplicates are left as they are.
            int i = indexOf(items, item.message_id);
            if (i >= 0) {
                items.set(i, item);
            }
        }
    }

    /**
     * 保存这一类新取到的作业：放在本机作业的前面(同一编号的换成新的)，写入本机；有以前没有的作业时记下新作业提示。
     */
    public void keep(int page, List<HWContent> records) {
        List<HWContent> all = kept(page);
        boolean added = false;
        // Walking backwards while inserting at 0 keeps the records' own order at the front: kept
        // [X, Y] plus records [A, B] becomes [A, B, X, Y].
        for (int i = records.size() - 1; i >= 0; i--) {
            HWContent item = records.get(i);
            int old = indexOf(all, key(item));
            // An item with the same key is removed first, so a refreshed item moves to the front
            // instead of appearing twice; only unseen keys set added.
            if (old >= 0) {
                all.remove(old);
            } else {
                added = true;
            }
            all.add(0, item);
            index(item);
        }
        // Persists every loaded type, not only this one.
        a();
        if (added) {
            PreferencesUtils.putBoolean(context, "homework_pending_" + page, true);
        }
    }

    private Observable<List<HWContent>> fetchBatch(final int urlRes, final String ids) {
        return Observable.fromCallable(new Callable<List<HWContent>>() {
            @Override
            public List<HWContent> call() throws Exception {
                return HWApi.fetchBatch(context, urlRes, ids);
            }
        });
    }

    /**
     * Synchronized so that two threads loading the same type cannot each build a list and
     * overwrite each other's in kept.
     */
    private synchronized List<HWContent> kept(int page) {
        List<HWContent> list = kept.get(page);
        if (list == null) {
            List<HWContent> saved = PreferencesUtils.getString(context, "homework_kept_" + page) == null ? null
                    : (List<HWContent>) PreferencesUtils.parseJsonToList(PreferencesUtils.getString(context,
                    "homework_kept_" + page), new TypeToken<List<HWContent>>() {
            }.getType());
            // CopyOnWriteArrayList lets Observable threads iterate a type's list while another
            // thread adds to it; each iterator sees a snapshot.
            list = new java.util.concurrent.CopyOnWriteArrayList<HWContent>();
            if (saved != null) {
                list.addAll(saved);
                // Each saved item also goes into the shared batch index, so keptRecord works once
                // its type has been loaded.
                for (HWContent item : saved) {
                    index(item);
                }
            }
            kept.put(page, list);
        }
        return list;
    }

    private int pageSize() {
        // Parsed from a string resource on every call; a non-numeric value throws
        // NumberFormatException.
        return Integer.valueOf(context.getString(R.string.homework_page_data_num));
    }

    private static void index(HWContent item) {
        // Empty batch ids are skipped, and a later item with the same batch id replaces the
        // earlier one in the index.
        if (!TextUtils.isEmpty(item.batch_id)) {
            KEPT_BY_BATCH.put(item.batch_id, item);
        }
    }

    /** 作业的编号：message_id，没有时为批次号 */
    private static String key(HWContent item) {
        // Message_id "m1" gives "m1". An empty message_id with batch "b7" gives "b7". When both
        // are empty, the batch value is returned, possibly null.
        return TextUtils.isEmpty(item.message_id) ? item.batch_id : item.message_id;
    }

    private static int indexOf(List<HWContent> list, String key) {
        // A null key matches nothing and returns -1 without scanning.
        for (int i = 0; key != null && i < list.size(); i++) {
            if (key.equals(key(list.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    private static void copyStatus(HWContent from, HWContent to) {
        // Only these six submit and correction fields are copied; the target's content and ids
        // stay as they are.
        to.submit_num = from.submit_num;
        to.total_num = from.total_num;
        to.cost_time = from.cost_time;
        to.is_correct = from.is_correct;
        to.is_submit = from.is_submit;
        to.is_all_post = from.is_all_post;
    }
}
