package com.valrivel.model;

/**
 * 后台任务的执行结果
 */
public class TaskResult {

    private boolean success;
    private String message;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
