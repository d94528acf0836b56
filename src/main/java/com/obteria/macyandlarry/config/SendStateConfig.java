package com.obteria.macyandlarry.config;

/**
 * The send state of a message we wrote (Message.send_state). A received message keeps 0. MessageDao stores drafts
 * with send_state '4' and leaves them out of the chat history (send_state &lt; 4).
 */
public class SendStateConfig {
    /** Saved locally, being posted. */
    public static final Integer SENDING = 1;
    /** The server took it. */
    public static final Integer SENT = 2;
    /** The post failed; it can be sent again. */
    public static final Integer FAILED = 3;
    /** Kept as the conversation's draft, not sent. */
    public static final Integer DRAFT = 4;
}
