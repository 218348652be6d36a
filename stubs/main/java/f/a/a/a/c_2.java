// Stand-in for the Play Billing library's BillingClientStateListener (obfuscated f.a.a.a.c): told the setup result.
package f.a.a.a;

public interface c_2 {
    void a(e_2 billingResult);
}
