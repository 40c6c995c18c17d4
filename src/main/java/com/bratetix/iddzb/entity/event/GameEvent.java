/*
 * Mutable serializable holder of strings: url and title, which the constructors set, plus height,
 * touchheight and full. No value is parsed or checked, so numeric-looking fields such as height
 * stay as text and may be null.
 */
package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

public class GameEvent implements Serializable {
    private String touchheight;

    public String getTouchheight() {
        return touchheight;
    }

    public void setTouchheight(String touchheight) {
        this.touchheight = touchheight;
    }

    private String full;

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    private String url;
    private String height;
    private String title;

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public GameEvent() {
    }

    /**
     * Leaves height, touchheight and full null; callers that need a height must use the
     * three-argument form or call setHeight.
     */
    public GameEvent(String url, String title) {
        setUrl(url);
        setTitle(title);
    }

    public GameEvent(String url, String title, String height) {
        setHeight(height);
        setUrl(url);
        setTitle(title);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
