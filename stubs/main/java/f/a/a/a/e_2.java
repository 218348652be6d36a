// Stand-in for the Play Billing library's BillingResult (obfuscated f.a.a.a.e): a response code and a debug message.
package f.a.a.a;

public class e_2 {
    /** Response code: 0 OK, 1 user cancelled, 2 service unavailable, 3 billing unavailable, 4 item unavailable, 6 error, 7 item already owned. */
    public int a;
    /** Debug message. */
    public String b;

    static e_2 of(int code, String message) {
        e_2 result = new e_2();
        result.a = code;
        result.b = message;
        return result;
    }
}
