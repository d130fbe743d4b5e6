// Stand-in for the Play services SMS Retriever API: hands out the client for an activity.
package com.google.android.gms.auth.api.phone;

import android.app.Activity;

public final class SmsRetriever {
    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Activity activity) {
        return new SmsRetrieverClient();
    }
}
