package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * One attachment of a message or homework: its type ("1002" is voice), where the file is, and for voice its length
 * in seconds.
 */
public class AttachDescription implements Serializable {
    public String type;
    public String source_url;
    public String duration;

    public String getDuration() {
        return duration;
    }
}
