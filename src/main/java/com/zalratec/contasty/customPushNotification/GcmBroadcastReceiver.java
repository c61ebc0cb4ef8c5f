package com.zalratec.contasty.customPushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives com.google.android.c2dm.intent.RECEIVE and hands the intent, with its extras, to
 * GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(intent.setClass(context, GcmIntentService.class));
    }
}
