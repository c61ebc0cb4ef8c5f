// Stand-in for Google Play services GoogleCloudMessaging (GCM): register answers a registration
// token made from the app's package and the sender ids (no Google server); getMessageType reads a
// received message intent as GCM does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The token "gcm-<package>-<sender ids joined by ','>".
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        StringBuilder token = new StringBuilder("gcm-").append(context.getPackageName()).append('-');
        for (int i = 0; i < senderIds.length; i++) {
            if (i > 0) {
                token.append(',');
            }
            token.append(senderIds[i]);
        }
        return token.toString();
    }

    /**
     * The "message_type" extra of a com.google.android.c2dm.intent.RECEIVE intent
     * (MESSAGE_TYPE_MESSAGE when absent); null for any other intent.
     */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
