// Stand-in for Google Play services AppInviteReferral: an intent has a referral when it carries
// the "com.google.android.gms.appinvite.REFERRAL_BUNDLE" extra.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {

    public static boolean hasReferral(Intent referralIntent) {
        return referralIntent != null
                && referralIntent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE") != null;
    }
}
