// Stand-in for Google Play services AppInviteInvitation: the invitation is a plain ACTION_SEND
// share of the message and the deep link (title as the chooser's subject); no Google server.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {

    private static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    /**
     * The ids in the result's "com.google.android.gms.appinvite.RESULT_INVITATION_IDS" extra;
     * none when the result carries none.
     */
    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = result == null ? null : result.getStringArrayExtra(EXTRA_INVITATION_IDS);
        return ids != null ? ids : new String[0];
    }

    public static final class IntentBuilder {
        private final String title;
        private String message;
        private Uri deepLink;

        public IntentBuilder(String title) {
            this.title = title;
        }

        public IntentBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, deepLink == null ? message : message + " " + deepLink);
            return intent;
        }
    }
}
