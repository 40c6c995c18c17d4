/*
 * Pairs a float position with a CostumFlyMsgCanvasView. The single constructor sets both, and the
 * setters may replace either later.
 */
package com.bratetix.iddzb.entity.room;

import com.bratetix.iddzb.widget.view.CostumFlyMsgCanvasView;

import java.io.Serializable;

public class KVCostumFlyItem implements Serializable {
    public float getPos() {
        return pos;
    }

    public void setPos(float pos) {
        this.pos = pos;
    }

    public CostumFlyMsgCanvasView getView() {
        return view;
    }

    public void setView(CostumFlyMsgCanvasView view) {
        this.view = view;
    }

    private float pos;
    /**
     * Not transient, so serializing an instance with a non-null view requires
     * CostumFlyMsgCanvasView to be serializable.
     */
    private CostumFlyMsgCanvasView view;

    public KVCostumFlyItem(float pos, CostumFlyMsgCanvasView view) {
        setPos(pos);
        setView(view);
    }

}
