/*
 * Models a configuration response that pairs a list of Level entries in data with one Config
 * object of settings, both on top of ResponseResult. Level rows hold id, name, image, type, min,
 * max and level as text. Config holds prices, names, a share address, a title, a phone number and
 * a group of file upload settings. Every accessor reads or writes its field directly, with no
 * parsing, defaults or checks.
 */
package com.bratetix.iddzb.pojo.level;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * data and config are set independently, so either may be null while the other is filled and
 * callers should check each one.
 */
public class ConfigResponse extends ResponseResult {
    private ArrayList<Level> data;
    private Config config;

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public ArrayList<Level> getData() {
        return data;
    }

    public void setData(ArrayList<Level> data) {
        this.data = data;
    }


    /**
     * Every field is a String, so any numeric comparison of min, max or level needs parsing first.
     * As text, "10" sorts before "9".
     */
    public static class Level implements Serializable {
        private String id;
        private String name;
        private String img;
        private String type;
        private String min;
        private String max;
        private String level;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMin() {
            return min;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public String getMax() {
            return max;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }
    }

    /**
     * RMB_XNB is the only field that is not a String. It is a double that reads as 0.0 when never
     * set, while every other setting is null when absent.
     */
    public static class Config implements Serializable {
        private String person_verify;
        private double RMB_XNB;
        private String money_name;
        private String money_name2;
        private String phone_number;
        /**
         * The three prices are kept as text, so arithmetic on them needs parsing, and a null or
         * malformed value has to be handled by the caller.
         */
        private String quanfu_hongbao_price;
        private String announce_price;
        private String flymsg_price;
        private String room_share_address;
        private String kaibo_title;


        /**
         * The six upload_file_ fields form one group: a type, an API address, and the Aliyun OSS
         * domain, name, access id and access key. Nothing here checks that they are filled in
         * together or consistently.
         */
        private String upload_file_type;
        private String upload_file_api_address;
        private String upload_file_aliyun_oss_domain;
        private String upload_file_aliyun_oss_name;
        private String upload_file_aliyun_access_id;
        private String upload_file_aliyun_access_key;


        /**
         * This setter sits apart from its getter at the end of the class, but the two still read
         * and write the same phone_number field.
         */
        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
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

        public String getKaibo_title() {
            return kaibo_title;
        }

        public void setKaibo_title(String kaibo_title) {
            this.kaibo_title = kaibo_title;
        }

        public String getRoom_share_address() {
            return room_share_address;
        }

        public void setRoom_share_address(String room_share_address) {
            this.room_share_address = room_share_address;
        }

        public String getFlymsg_price() {
            return flymsg_price;
        }

        public void setFlymsg_price(String flymsg_price) {
            this.flymsg_price = flymsg_price;
        }

        public String getAnnounce_price() {
            return announce_price;
        }

        public void setAnnounce_price(String announce_price) {
            this.announce_price = announce_price;
        }

        public String getQuanfu_hongbao_price() {
            return quanfu_hongbao_price;
        }

        public void setQuanfu_hongbao_price(String quanfu_hongbao_price) {
            this.quanfu_hongbao_price = quanfu_hongbao_price;
        }

        public String getPerson_verify() {
            return person_verify;
        }

        public void setPerson_verify(String person_verify) {
            this.person_verify = person_verify;
        }

        /**
         * Returns the stored double unrounded. When the value never arrived it is 0.0, so any
         * product with it, for example 10 * getRMB_XNB(), is 0.
         */
        public double getRMB_XNB() {
            return RMB_XNB;
        }

        public void setRMB_XNB(double RMB_XNB) {
            this.RMB_XNB = RMB_XNB;
        }

        public String getMoney_name() {
            return money_name;
        }

        public void setMoney_name(String money_name) {
            this.money_name = money_name;
        }

        public String getMoney_name2() {
            return money_name2;
        }

        public void setMoney_name2(String money_name2) {
            this.money_name2 = money_name2;
        }

        /**
         * Returns phone_number as stored, with no formatting or validation.
         */
        public String getPhone_number() {
            return phone_number;
        }
    }
}
