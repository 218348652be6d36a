// Stand-in for the Play Billing library's ProxyBillingActivity, which opens the Play Store's purchase screen
// and broadcasts its result. No purchase can be completed here: it answers as a user who backs out of the
// purchase screen (USER_CANCELED) and closes.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        result.setPackage(getPackageName());
        result.putExtra("RESPONSE_CODE", 1);
        sendBroadcast(result);
        finish();
    }
}
