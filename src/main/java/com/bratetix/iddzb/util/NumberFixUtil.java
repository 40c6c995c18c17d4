/*
 * Shortens numeric strings for display by dividing them by a unit and appending a Chinese unit
 * suffix. The unit is chosen only by string length, and any parse failure returns the input
 * unchanged.
 */
package com.bratetix.iddzb.util;

import android.text.TextUtils;

import lib.util.StringUtil;

public class NumberFixUtil {

    public static final String fixWan(String src) {
        // Empty or null input becomes "0" rather than null.
        if (TextUtils.isEmpty(src)) {
            src = "0";
        } else {
            // Nine or more characters take the 亿 path. For example, "123456789" becomes 1.23456789
            // and is formatted with pattern 0.00. Length counts characters, so a sign or leading
            // zeros also push a value into a larger unit.
            if (src.length() > 8) {
                try {
                    long l = Long.parseLong(src);
                    double d = l / 100000000.0;
                    src = StringUtil.formatDecimal(d, "0.00") + "亿";
                } catch (Exception e) {
                }
            } else if (src.length() > 4) {
                try {
                    long l = Long.parseLong(src);
                    double d = l / 10000.0;
                    src = StringUtil.formatDecimal(d, "0.00") + "万";
                } catch (Exception e) {
                }
            }
        }
        return src;
    }

    /**
     * Same as fixWan, but values of seven or eight characters use 百万. For example, "2500000"
     * becomes 2.5 before 百万 is appended. Values of six characters or fewer are returned unchanged.
     */
    public static final String fixBaiwan(String src) {
        if (TextUtils.isEmpty(src)) {
            src = "0";
        } else {
            if (src.length() > 8) {
                try {
                    long l = Long.parseLong(src);
                    double d = l / 100000000.0;
                    src = StringUtil.formatDecimal(d, "0.00") + "亿";
                } catch (Exception e) {
                }
            } else if (src.length() > 6) {
                try {
                    long l = Long.parseLong(src);
                    double d = l / 1000000.0;
                    src = StringUtil.formatDecimal(d, "0.00") + "百万";
                } catch (Exception e) {
                }
            }
        }
        return src;
    }

}
