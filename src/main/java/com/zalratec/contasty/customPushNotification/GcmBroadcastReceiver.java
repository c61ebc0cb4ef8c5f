package com.zalratec.contasty.customPushNotification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives com.google.android.c2dm.intent.RECEIVE and hands the intent, with its extras, to
 * GcmIntentService while holding a wake lock. GcmIntentService does not call
 * completeWakefulIntent, so the lock is released by its 60-second timeout.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setClass(context, GcmIntentService.class));
    }
}
