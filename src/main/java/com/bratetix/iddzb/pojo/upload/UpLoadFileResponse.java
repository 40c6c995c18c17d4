/*
 * Carries the result of a file upload on top of the ResponseResult base: the file value, an http
 * address and a url. All three are plain strings with no checks, and they stay null until set.
 */
package com.bratetix.iddzb.pojo.upload;

import com.bratetix.iddzb.pojo.ResponseResult;

public class UpLoadFileResponse extends ResponseResult {
    private String file;
    private String http_address;
    private String url;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getHttp_address() {
        return http_address;
    }

    public void setHttp_address(String http_address) {
        this.http_address = http_address;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
