package app.billing;

/**
 * A store answer as the purchase screen sees it: the billing response code (1 cancelled, 2 service
 * unavailable, 7 already owned, others errors).
 */
public class PurchaseResult {
    public final int responseCode;

    public PurchaseResult(int responseCode) {
        this.responseCode = responseCode;
    }
}
