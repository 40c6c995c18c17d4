package com.bratetix.iddzb.pojo.dynamic;

import com.bratetix.iddzb.pojo.ResponseResult;

/**
 * Answer of v2/post/{id}: the one post in data, with its comments.
 */
public class DynamicDetailResponse extends ResponseResult {
    private DynamicListResponse.DynamicItem data;

    public DynamicListResponse.DynamicItem getData() {
        return data;
    }

    public void setData(DynamicListResponse.DynamicItem data) {
        this.data = data;
    }
}
