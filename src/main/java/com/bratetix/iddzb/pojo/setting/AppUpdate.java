package com.bratetix.iddzb.pojo.setting;

import com.bratetix.iddzb.pojo.ResponseResult;

/**
 * Answer of the update check: code "200" on success, the latest version, the apk url and
 * version_must "1" when the update is forced.
 */
public class AppUpdate extends ResponseResult {
    private String code;
    private String url;
    private String version;
    private String version_must;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion_must() {
        return version_must;
    }

    public void setVersion_must(String version_must) {
        this.version_must = version_must;
    }
}
