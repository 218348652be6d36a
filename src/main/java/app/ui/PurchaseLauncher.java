/*
 * Starts a premium purchase once the ProductStore has looked up the product's SkuDetails. A failed
 * lookup is logged and passed to the purchase callback. onSkuDetails validates the single product,
 * fills a billing parameter object and runs the store's billing client through a chain of checks;
 * the first failing check reports a result to the listener reached through billingClient.d.b.a. If
 * every check passes, it builds a Bundle of extras, submits a buy-intent task and waits for it,
 * and on a zero code starts ProxyBillingActivity. Every path sets a result that is logged at the
 * end.
 */
package app.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.billing.PurchaseResult;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseLauncher implements ProductStore.SkuDetailsCallback {

    /**
     * store supplies billingClient, and activity supplies the launch intent read for PROXY_PACKAGE
     * and starts ProxyBillingActivity. listener gets only lookup errors, because launch results go
     * through the billing client.
     */
    public final ProductStore store;
    public final Activity activity;
    public final ProductStore.PurchaseCallback listener;
    
    public PurchaseLauncher(ProductStore store, Activity activity, ProductStore.PurchaseCallback listener) {
        this.store = store;
        this.activity = activity;
        this.listener = listener;
    }
    
    /**
     * Called when the SKU lookup fails; it logs responseCode and forwards the same PurchaseResult
     * unchanged, so no launch is tried.
     */
    @Override
    public void onError(PurchaseResult billingResult) {
        IpCameraRecorderApp.log(Log.ERROR, "ProductStore", "buyPremium::getPremiumSkuDetails: error: " + billingResult.responseCode);
        listener.onError(billingResult);
    }
    
    @Override
    public void onSkuDetails(SkuDetails skuDetails) {
        IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "buyPremium::getPremiumSkuDetails: : " + skuDetails.a());
        // Stays null until a branch of launchFlow assigns it; each branch does, so the final log
        // can read its a field.
        f.a.a.a.e_2 launchBillingFlowResult = null;
        // The list holds only the SkuDetails passed in, so of the checks below only the null check
        // can fail, throwing IllegalArgumentException when skuDetails is null; the same-type and
        // same-package checks need more than one element.
        ArrayList<SkuDetails> skuDetailsParamsList = new ArrayList<SkuDetails>();
        skuDetailsParamsList.add(skuDetails);

        if (skuDetailsParamsList.isEmpty()) {
            throw new IllegalArgumentException(
                    "SkuDetails must be provided.");
        }
        for (SkuDetails details : skuDetailsParamsList) {
            if (details == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
        }
        if (skuDetailsParamsList.size() > 1) {
            SkuDetails firstSkuDetails = skuDetailsParamsList.get(0);
            String productType = firstSkuDetails.b();
            for (SkuDetails details : skuDetailsParamsList) {
                if (!productType.equals(details.b())) {
                    throw new IllegalArgumentException(
                            "SKUs should have the same type.");
                }
            }
            String packageName = firstSkuDetails.c();
            for (SkuDetails details : skuDetailsParamsList) {
                if (!packageName.equals(details.c())) {
                    throw new IllegalArgumentException(
                            "All SKUs must have the same package name.");
                }
            }
        }
        
        f.a.a.a.d_2 billingParams = new f.a.a.a.d_2();
        // a is true when the first SKU's c() is non-empty, and it counts as an extra parameter in
        // the capability test further down.
        billingParams.a = !skuDetailsParamsList.get(0).c().isEmpty();
        billingParams.b = null;
        billingParams.e = null;
        billingParams.c = null;
        billingParams.d = null;
        billingParams.f = 0;
        billingParams.g = skuDetailsParamsList;
        billingParams.h = false;
        
        f.a.a.a.b billingClient = store.billingClient;
        // launchBillingFlow
        launchFlow: {
            // When billingClient.a() is false, nothing is requested; o.j is reported at once.
            if (!billingClient.a()) {
                launchBillingFlowResult = f.a.a.a.o.j;
                ((ProductStore.PurchaseResultListener) billingClient.d.b.a).a(launchBillingFlowResult, null);
            } else {
                ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                skuDetailsList.addAll(billingParams.g);
                SkuDetails firstSkuDetails = skuDetailsList.get(0);
                String skuType = firstSkuDetails.b();
                // A subs SKU needs billingClient.i, or the launch ends with o.l.
                if (skuType.equals("subs") && !billingClient.i) {
                    f.c.a.c.i.n.a_2.b("BillingClient", "Current client doesn't support subscriptions.");
                    launchBillingFlowResult = f.a.a.a.o.l;
                    ((ProductStore.PurchaseResultListener) billingClient.d.b.a).a(launchBillingFlowResult, null);
                } else {
                    String oldSku = billingParams.c;
                    // A replacement SKU in billingParams.c needs billingClient.j, or the result is
                    // o.m. The next test ends with o.f when any of h, b, e, f or a is set and
                    // billingClient.l is false; a non-empty c() alone is enough to trigger it.
                    if (oldSku != null && !billingClient.j) {
                        f.c.a.c.i.n.a_2.b("BillingClient", "Current client doesn't support subscriptions update.");
                        launchBillingFlowResult = f.a.a.a.o.m;
                        ((ProductStore.PurchaseResultListener) billingClient.d.b.a).a(launchBillingFlowResult, null);
                    } else if ((billingParams.h || billingParams.b != null || billingParams.e != null
                            || billingParams.f != 0 || billingParams.a) && !billingClient.l) {
                        f.c.a.c.i.n.a_2.b("BillingClient",
                                "Current client doesn't support extra params for buy intent.");
                        launchBillingFlowResult = f.a.a.a.o.f;
                        ((ProductStore.PurchaseResultListener) billingClient.d.b.a).a(launchBillingFlowResult, null);
                    } else if (skuDetailsList.size() > 1 && !billingClient.o) {
                        // More than one SKU needs billingClient.o, or the result is o.n.
                        f.c.a.c.i.n.a_2.b("BillingClient", "Current client doesn't support multi-item purchases.");
                        launchBillingFlowResult = f.a.a.a.o.n;
                        ((ProductStore.PurchaseResultListener) billingClient.d.b.a).a(launchBillingFlowResult, null);
                    } else {
                        // Joins the SKUs' string forms with a comma and space, so two items give
                        // "A, B"; the result appears only in log messages.
                        String skuList = "";
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            skuList = skuList + skuDetailsList.get(i);
                            if (i < skuDetailsList.size() - 1) {
                                skuList = skuList + ", ";
                            }
                        }
                        f.c.a.c.i.n.a_2.a("BillingClient",
                                "Constructing buy intent for " + skuList + ", item type: " + skuType);
                        Future future;
                        // With billingClient.l a w task carrying the extras Bundle is built.
                        // Without it, an x task is used when a replacement SKU is set, and an h_2
                        // task otherwise; neither of those receives extras.
                        if (billingClient.l) {
                            Bundle extraParams = new Bundle();
                            // The client's b value goes under playBillingLibraryVersion; each
                            // optional key below is added only when its source is non-empty or
                            // non-zero.
                            extraParams.putString("playBillingLibraryVersion", billingClient.b);
                            if (billingParams.f != 0) {
                                extraParams.putInt("prorationMode", billingParams.f);
                            }
                            if (!TextUtils.isEmpty(billingParams.b)) {
                                extraParams.putString("accountId", billingParams.b);
                            }
                            if (!TextUtils.isEmpty(billingParams.e)) {
                                extraParams.putString("obfuscatedProfileId", billingParams.e);
                            }
                            if (billingParams.h) {
                                extraParams.putBoolean("vr", true);
                            }
                            if (!TextUtils.isEmpty(billingParams.c)) {
                                extraParams.putStringArrayList("skusToReplace",
                                        new ArrayList<>(Arrays.asList(new String[]{billingParams.c})));
                            }
                            if (!TextUtils.isEmpty(billingParams.d)) {
                                extraParams.putString("oldSkuPurchaseToken", billingParams.d);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extraParams.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extraParams.putString("paymentsSessionData", null);
                            }
                            // enablePendingPurchases is added only when both billingClient.m and
                            // billingClient.q are true.
                            if (billingClient.m && billingClient.q) {
                                extraParams.putBoolean("enablePendingPurchases", true);
                            }
                            // offerIdTokens, offerIds and offerTypes get one entry per SKU, empty
                            // or 0 when absent, so index i always matches SKU i. skuDetailsTokens
                            // keeps only non-empty tokens, and each has flag records whether any
                            // entry holds a value.
                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            ArrayList<String> offerIdTokens = new ArrayList<>();
                            ArrayList<String> offerIds = new ArrayList<>();
                            ArrayList<Integer> offerTypes = new ArrayList<>();
                            boolean hasOfferIdToken = false;
                            boolean hasOfferId = false;
                            boolean hasOfferType = false;
                            for (int i = 0; i < skuDetailsList.size(); i++) {
                                SkuDetails details = skuDetailsList.get(i);
                                if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                    skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                }
                                // The offer_id_token is read by parsing details.a as JSON, while
                                // the other offer fields come from details.b.
                                String offerIdToken = "";
                                try {
                                    offerIdToken = new JSONObject(details.a).optString("offer_id_token");
                                } catch (JSONException e) {
                                    // unparsable JSON leaves the token empty
                                }
                                String offerId = details.b.optString("offer_id");
                                int offerType = details.b.optInt("offer_type");
                                offerIdTokens.add(offerIdToken);
                                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                offerIds.add(offerId);
                                hasOfferId |= !TextUtils.isEmpty(offerId);
                                offerTypes.add(Integer.valueOf(offerType));
                                hasOfferType |= offerType != 0;
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            // Offer-id tokens need billingClient.o; without it the result is o.g
                            // and break skips the request.
                            if (hasOfferIdToken) {
                                if (!billingClient.o) {
                                    launchBillingFlowResult = f.a.a.a.o.g;
                                    ((ProductStore.PurchaseResultListener) billingClient.d.b.a).a(launchBillingFlowResult, null);
                                    break launchFlow;
                                }
                                extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            }
                            // Offer ids and types are sent only when at least one is non-empty or
                            // non-zero; types of 0 and 0 send no SKU_OFFER_TYPE_LIST.
                            if (hasOfferId) {
                                extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                            }
                            if (hasOfferType) {
                                extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                            }
                            boolean hasSkuPackageName;
                            // Records whether the first SKU's c() was sent, because the API
                            // version choice below depends on it.
                            if (!TextUtils.isEmpty(firstSkuDetails.c())) {
                                extraParams.putString("skuPackageName", firstSkuDetails.c());
                                hasSkuPackageName = true;
                            } else {
                                hasSkuPackageName = false;
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extraParams.putString("accountName", null);
                            }
                            // SKUs after the first go into additionalSkus by their a() value;
                            // firstSkuDetails is passed to the task on its own.
                            if (skuDetailsList.size() > 1) {
                                ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                for (int i = 1; i < skuDetailsList.size(); i++) {
                                    additionalSkus.add(skuDetailsList.get(i).a());
                                }
                                extraParams.putStringArrayList("additionalSkus", additionalSkus);
                            }
                            // PROXY_PACKAGE comes from the intent that launched this activity. Its
                            // versionName is looked up through the package manager of
                            // billingClient.e, and "package not found" is sent when that package
                            // is not installed.
                            if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                extraParams.putString("proxyPackage", proxyPackage);
                                try {
                                    extraParams.putString("proxyPackageVersion",
                                            billingClient.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    extraParams.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            // The version is 15 when billingClient.p is set and a package name was
                            // sent; otherwise 9 when billingClient.m is set, 7 when h is set, and
                            // 6 if none are. For example, p true with no package name and m true
                            // gives 9.
                            int apiVersion = billingClient.p && hasSkuPackageName ? 15
                                    : billingClient.m ? 9 : billingParams.h ? 7 : 6;
                            // The task is handed to billingClient.c with 5000L and null, and the
                            // returned Future is awaited below.
                            future = billingClient.c(new f.a.a.a.w(billingClient, apiVersion, firstSkuDetails, skuType,
                                    billingParams, extraParams), 5000L, null);
                        } else {
                            future = oldSku != null
                                    ? billingClient.c(new f.a.a.a.x(billingClient, billingParams, firstSkuDetails), 5000L, null)
                                    : billingClient.c(new f.a.a.a.h_2(billingClient, firstSkuDetails, skuType), 5000L, null);
                        }
                        try {
                            // get blocks the calling thread for at most 5000 ms; a timeout or
                            // cancellation goes to the first catch.
                            Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            int responseCode = f.c.a.c.i.n.a_2.d(buyIntentBundle, "BillingClient");
                            String debugMessage = f.c.a.c.i.n.a_2.e(buyIntentBundle, "BillingClient");
                            // A non-zero code becomes a new result holding that code and the debug
                            // message, and it is passed to billingClient.b instead of the listener
                            // used on the other paths.
                            if (responseCode != 0) {
                                f.c.a.c.i.n.a_2.b("BillingClient",
                                        "Unable to buy item, Error response code: " + responseCode);
                                launchBillingFlowResult = new f.a.a.a.e_2();
                                launchBillingFlowResult.a = responseCode;
                                launchBillingFlowResult.b = debugMessage;
                                billingClient.b(launchBillingFlowResult);
                            } else {
                                // On code 0 the Bundle's BUY_INTENT PendingIntent is wrapped in an
                                // Intent for ProxyBillingActivity, started from this activity, and
                                // the result is o.i.
                                Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                activity.startActivity(intent);
                                launchBillingFlowResult = f.a.a.a.o.i;
                            }
                        } catch (TimeoutException | CancellationException e) {
                            // A TimeoutException or CancellationException reports o.k.
                            f.c.a.c.i.n.a_2.b("BillingClient",
                                    "Time out while launching billing flow: ; for sku: " + skuList + "; try to reconnect");
                            launchBillingFlowResult = f.a.a.a.o.k;
                            ((ProductStore.PurchaseResultListener) billingClient.d.b.a).a(launchBillingFlowResult, null);
                        } catch (Exception e) {
                            // Any other exception, including an interrupted wait or a failed task,
                            // reports o.j, the same value used when billingClient.a() is false.
                            f.c.a.c.i.n.a_2.b("BillingClient",
                                    "Exception while launching billing flow: ; for sku: " + skuList + "; try to reconnect");
                            launchBillingFlowResult = f.a.a.a.o.j;
                            ((ProductStore.PurchaseResultListener) billingClient.d.b.a).a(launchBillingFlowResult, null);
                        }
                    }
                }
            }
        }
        // Runs on every path, including the early break, so the result's a field is always logged.
        IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "buyPremium::getPremiumSkuDetails:launchBillingFlow: " + launchBillingFlowResult.a );
    }
}
