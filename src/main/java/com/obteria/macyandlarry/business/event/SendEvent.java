/*
 * Event reporting whether all attachment uploads succeeded, with a reason when they did not.
 */
package com.obteria.macyandlarry.business.event;

/**
 * 附件上传(AttachUploader)结束：是否全部上传成功，失败时带原因。
 */
public class SendEvent {

    public boolean success;
    public String message;

    public SendEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
