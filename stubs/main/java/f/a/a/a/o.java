// Stand-in for the Play Billing library's table of fixed BillingResults (obfuscated f.a.a.a.o).
package f.a.a.a;

public class o {
    public static final e_2 b = e_2.of(3, "Billing service unavailable on device.");
    public static final e_2 c = e_2.of(5, "Client is already in the process of connecting to billing service.");
    public static final e_2 f = e_2.of(-2, "Client does not support extra params.");
    public static final e_2 g = e_2.of(-2, "Client does not support offer_id_token.");
    public static final e_2 i = e_2.of(0, "");
    public static final e_2 j = e_2.of(-1, "Service disconnected.");
    public static final e_2 k = e_2.of(-3, "Timeout communicating with service.");
    public static final e_2 l = e_2.of(-2, "Client does not support subscriptions.");
    public static final e_2 m = e_2.of(-2, "Client does not support subscriptions update.");
    public static final e_2 n = e_2.of(-2, "Client does not support multi-item purchases.");
}
