/*
 * Pins the count formatting in NumberFixUtil. fixWan leaves values below ten thousand as they are
 * and scales larger ones to two decimals with a unit suffix: 25000 becomes 2.50 with the
 * ten-thousand suffix, and 300000000 becomes 3.00 with the hundred-million suffix. fixBaiwan does
 * the same from a million up. Empty input gives 0, and text that is not a number is returned
 * unchanged.
 */
package com.bratetix.iddzb.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberFixUtilTest {

    @Test
    public void wanThresholdsFollowTheLength() {
        assertEquals("0", NumberFixUtil.fixWan(""));
        assertEquals("9999", NumberFixUtil.fixWan("9999"));
        // Five digits cross the first threshold, and 25000 divided by 10000 gives 2.50.
        assertEquals("2.50万", NumberFixUtil.fixWan("25000"));
        assertEquals("3.00亿", NumberFixUtil.fixWan("300000000"));
        assertEquals("abcde", NumberFixUtil.fixWan("abcde"));
    }

    @Test
    public void baiwanThresholdsFollowTheLength() {
        // Six digits stay below the million threshold, so 250000 is returned unchanged.
        assertEquals("250000", NumberFixUtil.fixBaiwan("250000"));
        assertEquals("2.50百万", NumberFixUtil.fixBaiwan("2500000"));
        assertEquals("1.20亿", NumberFixUtil.fixBaiwan("120000000"));
    }
}
