/*
 * Carries one DynamicListResponse.DynamicItem together with an int tag. The tag's named values are
 * the delete, refresh and add constants, but setTag accepts any int, and the static getters just
 * return those constants.
 */
package com.bratetix.iddzb.entity.event;

import com.bratetix.iddzb.pojo.dynamic.DynamicListResponse;

import java.io.Serializable;

public class NotifyDynamicEntity implements Serializable {
    public static int getTagDelete() {
        return TAG_DELETE;
    }

    public static int getTagRefresh() {
        return TAG_REFRESH;
    }

    public static int getTagAdd() {
        return TAG_ADD;
    }

    public static final int TAG_DELETE = 0;
    public static final int TAG_REFRESH = 1;
    public static final int TAG_ADD = 2;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Defaults to 0, which equals TAG_DELETE, so an instance whose tag is never set reads as a
     * delete.
     */
    private int tag;
    private DynamicListResponse.DynamicItem dynamicItem;

    public DynamicListResponse.DynamicItem getDynamicItem() {
        return dynamicItem;
    }

    public void setDynamicItem(DynamicListResponse.DynamicItem dynamicItem) {
        this.dynamicItem = dynamicItem;
    }


}
