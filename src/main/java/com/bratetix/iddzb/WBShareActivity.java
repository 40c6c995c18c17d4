/*
 * Exposes the share library's WBShareCallBackActivity in this package, adding no behaviour.
 */
package com.bratetix.iddzb;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
