/*
 * A signalling message that serves as both the WebSocket wire format and the EventBus event.
 * fastjson maps the JSON keys through the getters and setters. Renaming getMsg_type or setMsg_type
 * therefore changes the msg_type key on the wire.
 */
package com.tencent.rtc.websocket.rtc.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * websocket消息：{"msg_type":..., "timestamp":秒, "data":{...}}；也是EventBus的事件。
 */
public class Request {
    private String msg_type;
    /**
     * An int in seconds, as WsListener fills it.
     */
    private int timestamp;
    private JSONObject data;

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /** 消息的JSON文本（发送到websocket的内容）；没有data时不含data */
    @Override
    public String toString() {
        // Serialised through the getters, so its keys are msg_type, timestamp and data.
        return JSON.toJSONString(this);
    }
}
