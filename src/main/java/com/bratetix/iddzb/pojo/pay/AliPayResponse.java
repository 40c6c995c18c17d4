/*
 * Holds the fields of one charge order as flat strings on the answer itself, with no list and no
 * nested type. Each getter returns exactly what was set, or null when the answer lacked that key.
 */
package com.bratetix.iddzb.pojo.pay;

import com.bratetix.iddzb.pojo.ResponseResult;

/**
 * Order that the server makes for an AliPay charge (v2/charge/zfb/android).
 */
public class AliPayResponse extends ResponseResult {
    /**
     * Every field here is a string with no checks, so a missing one stays null and its getter
     * passes null on.
     */
    private String orderid;
    /**
     * Held as one string and not split or parsed here.
     */
    private String info_order;
    private String notify_url;
    private String partner;
    private String private_key;
    private String seller_email;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getInfo_order() {
        return info_order;
    }

    public void setInfo_order(String info_order) {
        this.info_order = info_order;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getPrivate_key() {
        return private_key;
    }

    public void setPrivate_key(String private_key) {
        this.private_key = private_key;
    }

    public String getSeller_email() {
        return seller_email;
    }

    public void setSeller_email(String seller_email) {
        this.seller_email = seller_email;
    }
}
