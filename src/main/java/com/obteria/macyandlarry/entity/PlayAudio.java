package com.obteria.macyandlarry.entity;

/**
 * One item of the audio play list: its id, its text (the notification title), its audio url and its chapter.
 */
public class PlayAudio {

    private String id;
    private String content;
    private String url;
    private String chapterid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setChapterid(String chapterid) {
        this.chapterid = chapterid;
    }
}
