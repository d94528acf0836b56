/*
 * Records which ids a list has marked finished, as one comma-separated preference per subclass
 * key, and selects kept homework by that state. update() merges ids into or out of the stored set.
 * a() reads the same preference and looks each id up in HomeworkDataSource's batch index, so it
 * finds only homework that is already kept there.
 */
package com.obteria.macyandlarry.business.filter;

import android.text.TextUtils;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.util.PreferencesUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 作业列表的过滤：记住本地已完成的任务id(逗号分隔保存在本地)
 */
abstract class FinishedIdFilter {

    private final String key;

    FinishedIdFilter(String key) {
        this.key = key;
    }

    /**
     * 更新任务的完成状态
     *
     * @param offset   列表中的位置
     * @param ids      任务id，多个用逗号分隔
     * @param finished 是否已完成
     */
    public void update(int offset, String ids, boolean finished) {
        // A LinkedHashSet keeps the stored order and drops duplicates. Stored "a,b" with ids "b,
        // c" saves "a,b,c" when finished is true, and "a" when finished is false.
        Set<String> finishedIds = new LinkedHashSet<String>();
        String saved = PreferencesUtils.getString(UxinApplication.getContext(), key, "");
        if (!TextUtils.isEmpty(saved)) {
            for (String id : saved.split(",")) {
                finishedIds.add(id);
            }
        }
        if (!TextUtils.isEmpty(ids)) {
            // Incoming ids are trimmed before adding or removing; removing an id that is not
            // stored does nothing.
            for (String id : ids.split(",")) {
                if (finished) {
                    finishedIds.add(id.trim());
                } else {
                    finishedIds.remove(id.trim());
                }
            }
        }
        // An emptied set is saved as an empty string.
        PreferencesUtils.putString(UxinApplication.getContext(), key, TextUtils.join(",", finishedIds));
    }

    /**
     * 过滤列表：ids(逗号分隔的批次号)中本地完成状态为 finished 的作业，按 ids 的顺序，取自本机保存的作业
     * (HomeworkDataSource)；offset 同 update。
     */
    public java.util.List<com.obteria.macyandlarry.entity.HWContent> a(int offset, String ids, boolean finished) {
        // Splitting an empty stored value yields one empty element. It can only match an empty id,
        // and keptRecord never returns a record for that.
        java.util.List<String> saved = java.util.Arrays.asList(
                PreferencesUtils.getString(UxinApplication.getContext(), key, "").split(","));
        java.util.List<com.obteria.macyandlarry.entity.HWContent> result =
                new java.util.ArrayList<com.obteria.macyandlarry.entity.HWContent>();
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                com.obteria.macyandlarry.entity.HWContent record =
                        com.obteria.macyandlarry.business.homework.content.loader.HomeworkDataSource.keptRecord(id.trim());
                // An id is returned only if it has a kept record and its stored state equals
                // finished, in the order of ids. With stored "a" and ids "a,c", true gives a and
                // false gives c.
                if (record != null && saved.contains(id.trim()) == finished) {
                    result.add(record);
                }
            }
        }
        return result;
    }
}
