// Stand-in for the Play Billing library's plain buy-intent request (obfuscated f.a.a.a.h).
package f.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class h_2 implements Callable<Bundle> {
    private final b client;

    public h_2(b client, SkuDetails skuDetails, String skuType) {
        this.client = client;
    }

    @Override
    public Bundle call() {
        return client.buyIntent();
    }
}
