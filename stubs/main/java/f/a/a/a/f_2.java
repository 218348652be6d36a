// Stand-in for the Play Billing library's PurchasesUpdatedListener (obfuscated f.a.a.a.f): told each purchase result.
package f.a.a.a;

import java.util.List;

public interface f_2 {
    void a(e_2 billingResult, List purchases);
}
