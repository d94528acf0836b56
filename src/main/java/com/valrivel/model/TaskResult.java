/*
 * Plain holder for a task's outcome: a success flag, a message and a string payload. The task sets
 * these fields and its caller reads them.
 */
package com.valrivel.model;

/**
 * 后台任务的执行结果
 */
public class TaskResult {

    private boolean success;
    private String message;
    /** 任务取得的数据 */
    private String data;

    /**
     * Stays false until setSuccess(true) is called.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
