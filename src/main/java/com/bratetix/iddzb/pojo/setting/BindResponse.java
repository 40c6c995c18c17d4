/*
 * Wraps a UserDetailResponse as the data payload of a ResponseResult reply. The data field stays
 * null until the setter is called.
 */
package com.bratetix.iddzb.pojo.setting;

import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;

public class BindResponse extends ResponseResult {
    private UserDetailResponse data;

    public UserDetailResponse getData() {
        return data;
    }

    public void setData(UserDetailResponse data) {
        this.data = data;
    }
}
