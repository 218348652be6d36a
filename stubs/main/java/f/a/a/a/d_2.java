// Stand-in for the Play Billing library's BillingFlowParams (obfuscated f.a.a.a.d): the fields of one purchase request.
package f.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class d_2 {
    /** Has extra params. */
    public boolean a;
    /** Account id. */
    public String b;
    /** Old SKU to replace. */
    public String c;
    /** Old SKU's purchase token. */
    public String d;
    /** Obfuscated profile id. */
    public String e;
    /** Proration mode. */
    public int f;
    /** The SKUs to buy. */
    public ArrayList<SkuDetails> g;
    /** VR purchase flow. */
    public boolean h;
}
