package com.bratetix.iddzb.pojo.withdraw;

import com.bratetix.iddzb.pojo.ResponseResult;

/**
 * Answer of v2/withdraw and v2/share/success: only the code and message.
 */
public class WithDrawResponse extends ResponseResult {
}
