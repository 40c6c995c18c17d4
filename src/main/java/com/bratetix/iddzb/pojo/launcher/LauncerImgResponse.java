package com.bratetix.iddzb.pojo.launcher;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Answer of v2/ios_welcome: the URLs of the launcher images.
 */
public class LauncerImgResponse extends ResponseResult {
    private ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
    }
}
