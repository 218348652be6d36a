// Stand-in for the Play Billing library's buy-intent request that replaces an old SKU (obfuscated f.a.a.a.x).
package f.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class x implements Callable<Bundle> {
    private final b client;

    public x(b client, d_2 params, SkuDetails skuDetails) {
        this.client = client;
    }

    @Override
    public Bundle call() {
        return client.buyIntent();
    }
}
