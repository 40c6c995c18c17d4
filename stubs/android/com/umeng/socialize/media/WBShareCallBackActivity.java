/*
 * Stand-in for Umeng social SDK's WBShareCallBackActivity, the base of the app's WBShareActivity:
 * the screen Sina Weibo returns to after a share. The stand-in's shares never leave the app, so
 * there is nothing to hand back; it closes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
