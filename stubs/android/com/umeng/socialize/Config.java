/*
 * Stand-in for Umeng social SDK's Config: the global settings the app assigns before a share or
 * sign-in. The stand-in keeps them; it shows no dialog of its own.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    /** Sina Weibo's OAuth redirect address. */
    public static String REDIRECT_URL;
    /** Progress dialog shown while a share or sign-in runs. */
    public static Dialog dialog;
    /** The same, for WeChat. */
    public static Dialog wxdialog;
}
