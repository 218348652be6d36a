// Stand-in for ML Kit's barcode library descriptor whose b() names the library to its logger, under the obfuscated name the app calls.
package f.c.c.b.a.d;

public class a_2 {
    public static String b() {
        return "barcode-scanning";
    }
}
