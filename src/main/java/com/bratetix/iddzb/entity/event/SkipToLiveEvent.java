package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

/**
 * Asks the main screen to show a tab: step 0 = the live tab.
 */
public class SkipToLiveEvent implements Serializable {
    private int step;

    public SkipToLiveEvent() {
    }

    public SkipToLiveEvent(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
