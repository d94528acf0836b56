/*
 * Reply wrapper: messages holds each resource, and each content is HTML that the caller shows or
 * parses.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

/**
 * 老师在电脑上发布的拓展提升资源，新的在前；content 为资源的链接(HTML a 标签)。
 */
public class ResourcesFromPC {
    /**
     * Null when the reply has no messages field.
     */
    private List<MessagesBean> messages;

    public List<MessagesBean> getMessages() {
        return messages;
    }

    public static class MessagesBean {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
