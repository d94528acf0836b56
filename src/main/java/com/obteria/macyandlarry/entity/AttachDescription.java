package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * One attachment of a message or homework: its type ("1001" picture, "1002" voice, "1003" other), where the file is, and for voice its length
 * in seconds.
 */
public class AttachDescription implements Serializable {
    public String type;
    public String source_url;
    public String duration;
    /** Thumbnail of a picture; a picture without one shows its source. */
    public String thumb_url;
    /** The "add" cell of a compose grid, not an attachment. */
    public boolean isAdd;

    public String getDuration() {
        return duration;
    }

    public String getThumbImgUrl() {
        return thumb_url == null || thumb_url.length() == 0 ? source_url : thumb_url;
    }

    public void setThumbImgUrl(String url) {
        thumb_url = url;
    }

    public String getSource_url() {
        return source_url;
    }

    /** The picture itself: its source_url. */
    public String getSourseImgUrl() {
        return source_url;
    }

    public void setSourseImgUrl(String url) {
        source_url = url;
    }

    /** Type "1001". */
    public boolean isPic() {
        return "1001".equals(type);
    }

    /** Type "1002". */
    public boolean isAudio() {
        return "1002".equals(type);
    }

    /** Type "1003". */
    public boolean isOther() {
        return "1003".equals(type);
    }
}
