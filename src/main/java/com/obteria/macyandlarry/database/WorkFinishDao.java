/*
 * Stores a task's completion status as an int preference under "work_finish_" plus the task id,
 * through the application context.
 */
package com.obteria.macyandlarry.database;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.util.PreferencesUtils;

/**
 * 作业任务的完成状态(1：已完成)，保存在本地
 */
public class WorkFinishDao {

    private static final String KEY_PREFIX = "work_finish_";

    public void updateStatus(String taskId, int status) {
        PreferencesUtils.putInt(UxinApplication.getContext(), KEY_PREFIX + taskId, status);
    }
}
