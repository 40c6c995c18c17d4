/*
 * Holds app-wide settings in one serializable bean. It covers a currency ratio, display names for
 * the balance and point units, a service phone number, and prices for paid messages and the
 * server-wide red packet. It also holds a personal verification switch, upload channel settings
 * and a default broadcast title. Fields start with built-in defaults that setters overwrite, and
 * every getter returns the stored value unchanged, with no checking or conversion.
 */
package com.bratetix.iddzb.entity;

import java.io.Serializable;

public class ConfigInfo implements Serializable {

    /**
     * The only numeric setting besides the boolean flag, defaulting to 10.0 and returned as is.
     */
    private double RMB_XNB = 10.0;//比例
    private String BALANCE_NAME = "金币";//货币名
    private String POINT_NAME = "积分";//积分名
    private String PHONE_NUMBER = "10000";//客服电话
    /**
     * The three prices are held as strings, so any caller doing arithmetic must parse them and
     * cope with a non-numeric value itself.
     */
    private String QUANFU_HONGBAO_PRICE = "100";//全服红包价格
    private String FLYMSG_PRICE = "10";//飞屏文字价格
    private String ANNOUNCE_PRICE = "100";//飞屏公告价格
    /**
     * No initializer, so it reads false until setNEED_PERSON_VERIFY is called.
     */
    private boolean NEED_PERSON_VERIFY;

    /**
     * Unlike the fields above, the upload settings and the default title have no initializer and
     * stay null until their setters run. Code reading them before configuration arrives has to
     * expect null.
     */
    private String upload_file_type;//上传使用的接口  aliyunoss 或另写的接口
    private String upload_file_api_address;//接口
    private String upload_file_aliyun_oss_domain;//域名
    private String upload_file_aliyun_oss_name;//空间
    private String upload_file_aliyun_access_id;//access-id
    private String upload_file_aliyun_access_key;//access-key

    private String default_kaibo_title;//默认开播标题

    /**
     * The accessors below copy values straight in and out without validation, so a null name or an
     * empty price passes through unchanged.
     */
    public String getDefault_kaibo_title() {
        return default_kaibo_title;
    }

    public void setDefault_kaibo_title(String default_kaibo_title) {
        this.default_kaibo_title = default_kaibo_title;
    }

    public String getUpload_file_type() {
        return upload_file_type;
    }

    public void setUpload_file_type(String upload_file_type) {
        this.upload_file_type = upload_file_type;
    }

    public String getUpload_file_api_address() {
        return upload_file_api_address;
    }

    public void setUpload_file_api_address(String upload_file_api_address) {
        this.upload_file_api_address = upload_file_api_address;
    }

    public String getUpload_file_aliyun_oss_domain() {
        return upload_file_aliyun_oss_domain;
    }

    public void setUpload_file_aliyun_oss_domain(String upload_file_aliyun_oss_domain) {
        this.upload_file_aliyun_oss_domain = upload_file_aliyun_oss_domain;
    }

    public String getUpload_file_aliyun_oss_name() {
        return upload_file_aliyun_oss_name;
    }

    public void setUpload_file_aliyun_oss_name(String upload_file_aliyun_oss_name) {
        this.upload_file_aliyun_oss_name = upload_file_aliyun_oss_name;
    }

    public String getUpload_file_aliyun_access_id() {
        return upload_file_aliyun_access_id;
    }

    public void setUpload_file_aliyun_access_id(String upload_file_aliyun_access_id) {
        this.upload_file_aliyun_access_id = upload_file_aliyun_access_id;
    }

    public String getUpload_file_aliyun_access_key() {
        return upload_file_aliyun_access_key;
    }

    public void setUpload_file_aliyun_access_key(String upload_file_aliyun_access_key) {
        this.upload_file_aliyun_access_key = upload_file_aliyun_access_key;
    }

    public String getFLYMSG_PRICE() {
        return FLYMSG_PRICE;
    }

    public void setFLYMSG_PRICE(String FLYMSG_PRICE) {
        this.FLYMSG_PRICE = FLYMSG_PRICE;
    }

    public String getANNOUNCE_PRICE() {
        return ANNOUNCE_PRICE;
    }

    public void setANNOUNCE_PRICE(String ANNOUNCE_PRICE) {
        this.ANNOUNCE_PRICE = ANNOUNCE_PRICE;
    }

    public String getQUANFU_HONGBAO_PRICE() {
        return QUANFU_HONGBAO_PRICE;
    }

    public void setQUANFU_HONGBAO_PRICE(String QUANFU_HONGBAO_PRICE) {
        this.QUANFU_HONGBAO_PRICE = QUANFU_HONGBAO_PRICE;
    }

    public boolean isNEED_PERSON_VERIFY() {
        return NEED_PERSON_VERIFY;
    }

    public void setNEED_PERSON_VERIFY(boolean NEED_PERSON_VERIFY) {
        this.NEED_PERSON_VERIFY = NEED_PERSON_VERIFY;
    }

    public double getRMB_XNB() {
        return RMB_XNB;
    }

    public void setRMB_XNB(double RMB_XNB) {
        this.RMB_XNB = RMB_XNB;
    }

    public String getBALANCE_NAME() {
        return BALANCE_NAME;
    }

    public void setBALANCE_NAME(String BALANCE_NAME) {
        this.BALANCE_NAME = BALANCE_NAME;
    }

    public String getPOINT_NAME() {
        return POINT_NAME;
    }

    public void setPOINT_NAME(String POINT_NAME) {
        this.POINT_NAME = POINT_NAME;
    }

    public String getPHONE_NUMBER() {
        return PHONE_NUMBER;
    }

    public void setPHONE_NUMBER(String PHONE_NUMBER) {
        this.PHONE_NUMBER = PHONE_NUMBER;
    }
}
