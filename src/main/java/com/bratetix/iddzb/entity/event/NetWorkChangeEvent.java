package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

/**
 * Network connectivity changed: available is whether a connection is up now.
 */
public class NetWorkChangeEvent implements Serializable {
    private boolean available;

    public NetWorkChangeEvent() {
    }

    public NetWorkChangeEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
