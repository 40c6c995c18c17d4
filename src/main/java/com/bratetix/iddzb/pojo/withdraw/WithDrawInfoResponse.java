/*
 * Models a withdrawal-info reply on top of the ResponseResult base. It holds a nested GiftInfo,
 * several amounts kept as strings, and three int settings. The int fields default to 0 when
 * nothing sets them, while the string fields and giftinfo default to null. Two string fields use
 * accessor names without the trailing "1" that their field names have, so the property name
 * depends on whether a mapper reads fields or accessors.
 */
package com.bratetix.iddzb.pojo.withdraw;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;

public class WithDrawInfoResponse extends ResponseResult {
    /**
     * Null until setGiftinfo is called, so callers must check it before reading gift details.
     */
    private GiftInfo giftinfo;
    /**
     * count, remain and tixian_money are strings, so comparing or adding them needs parsing first.
     */
    private String count;
    private String remain;
    private String tixian_money;
    /**
     * The field name ends in "1" but its getter and setter are named getLast_tixian_count and
     * setLast_tixian_count. Field-based JSON mapping uses the key "last_tixian_count1", while
     * bean-style mapping uses "last_tixian_count".
     */
    private String last_tixian_count1;
    private String tixian_gift_count1;
    private String tax_rate;
    /**
     * These three ints use upper-case names. A field-based mapper therefore expects JSON keys with
     * exactly this spelling.
     */
    private int JF_TIXIAN;
    private int XNB_TI_MIN;
    private int XNB_TI_MAX;

    /**
     * Reads tixian_gift_count1 under a name without the "1". Renaming the field or the accessor
     * changes which key maps to it.
     */
    public String getTixian_gift_count() {
        return tixian_gift_count1;
    }

    public void setTixian_gift_count(String tixian_gift_count) {
        this.tixian_gift_count1 = tixian_gift_count;
    }

    public String getLast_tixian_count() {
        return last_tixian_count1;
    }

    public void setLast_tixian_count(String last_tixian_count) {
        this.last_tixian_count1 = last_tixian_count;
    }

    public String getTixian_money() {
        return tixian_money;
    }

    public void setTixian_money(String tixian_money) {
        this.tixian_money = tixian_money;
    }

    public GiftInfo getGiftinfo() {
        return giftinfo;
    }

    public void setGiftinfo(GiftInfo giftinfo) {
        this.giftinfo = giftinfo;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getRemain() {
        return remain;
    }

    public void setRemain(String remain) {
        this.remain = remain;
    }

    public String getTax_rate() {
        return tax_rate;
    }

    public void setTax_rate(String tax_rate) {
        this.tax_rate = tax_rate;
    }

    public int getJF_TIXIAN() {
        return JF_TIXIAN;
    }

    public void setJF_TIXIAN(int JF_TIXIAN) {
        this.JF_TIXIAN = JF_TIXIAN;
    }

    public int getXNB_TI_MIN() {
        return XNB_TI_MIN;
    }

    public void setXNB_TI_MIN(int XNB_TI_MIN) {
        this.XNB_TI_MIN = XNB_TI_MIN;
    }

    public int getXNB_TI_MAX() {
        return XNB_TI_MAX;
    }

    public void setXNB_TI_MAX(int XNB_TI_MAX) {
        this.XNB_TI_MAX = XNB_TI_MAX;
    }

    /**
     * Serializable so the gift details can travel in an Intent or Bundle. Its nine fields are all
     * strings with no checks, including isphone and gifttype.
     */
    public static class GiftInfo implements Serializable {
        private String giftname;
        private String giftid;
        private String giftcateid;
        private String giftprice;
        private String giftimage;
        private String giftflash;
        private String isphone;
        private String gifttype;
        private String intr;

        public String getGiftname() {
            return giftname;
        }

        public void setGiftname(String giftname) {
            this.giftname = giftname;
        }

        public String getGiftid() {
            return giftid;
        }

        public void setGiftid(String giftid) {
            this.giftid = giftid;
        }

        public String getGiftcateid() {
            return giftcateid;
        }

        public void setGiftcateid(String giftcateid) {
            this.giftcateid = giftcateid;
        }

        public String getGiftprice() {
            return giftprice;
        }

        public void setGiftprice(String giftprice) {
            this.giftprice = giftprice;
        }

        public String getGiftimage() {
            return giftimage;
        }

        public void setGiftimage(String giftimage) {
            this.giftimage = giftimage;
        }

        public String getGiftflash() {
            return giftflash;
        }

        public void setGiftflash(String giftflash) {
            this.giftflash = giftflash;
        }

        public String getIsphone() {
            return isphone;
        }

        public void setIsphone(String isphone) {
            this.isphone = isphone;
        }

        public String getGifttype() {
            return gifttype;
        }

        public void setGifttype(String gifttype) {
            this.gifttype = gifttype;
        }

        public String getIntr() {
            return intr;
        }

        public void setIntr(String intr) {
            this.intr = intr;
        }
    }
}
