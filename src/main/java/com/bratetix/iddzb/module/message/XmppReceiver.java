/*
 * Forwards each received broadcast's XmppEvent, stored under the entity extra, to subscribers on
 * the default EventBus.
 */
package com.bratetix.iddzb.module.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratetix.iddzb.entity.event.XmppEvent;

import org.greenrobot.eventbus.EventBus;

public class XmppReceiver extends BroadcastReceiver {
    public static final String ACTION="com.bratetix.iddzb.XmppReceiver_action";
    @Override
    public void onReceive(Context context, Intent intent) {
        // The sender must put an XmppEvent under the entity key; any other Serializable there
        // fails this cast.
        XmppEvent event= (XmppEvent) intent.getSerializableExtra("entity");
        EventBus.getDefault().post(event);
    }
}
