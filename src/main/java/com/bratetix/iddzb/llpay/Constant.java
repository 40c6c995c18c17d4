package com.bratetix.iddzb.llpay;

/**
 * Description: 常量
 */
public class Constant {

    /**
     * 返回码为：0000，成功
     */
    public static final String RET_CODE_SUCCESS = "0000";

    /**
     * 支付返回码：2008，处理中
     */
    public static final String RET_CODE_PROCESS = "2008";

    /**
     * 支付结果：PROCESSING，处理中
     */
    public static final String RESULT_PAY_PROCESSING = "PROCESSING";
}
