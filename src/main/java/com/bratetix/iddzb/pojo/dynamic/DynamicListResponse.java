package com.bratetix.iddzb.pojo.dynamic;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;

/**
 * Posts feed answer; DynamicItem is one post, as carried by NotifyDynamicEntity.
 */
public class DynamicListResponse extends ResponseResult {
    public static class DynamicItem implements Serializable {
    }
}
