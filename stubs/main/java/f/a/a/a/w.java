// Stand-in for the Play Billing library's buy-intent request with extra params (obfuscated f.a.a.a.w).
package f.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class w implements Callable<Bundle> {
    private final b client;

    public w(b client, int apiVersion, SkuDetails skuDetails, String skuType, d_2 params, Bundle extraParams) {
        this.client = client;
    }

    @Override
    public Bundle call() {
        return client.buyIntent();
    }
}
