// Stand-in for ML Kit's Barcode, under the obfuscated name the app calls: a.zzc() is the raw value.
package f.c.c.b.a;

public class a_2 {
    public final Source a;

    public a_2(String rawValue) {
        this.a = new Source(rawValue);
    }

    public static class Source {
        private final String rawValue;

        Source(String rawValue) {
            this.rawValue = rawValue;
        }

        public String zzc() {
            return rawValue;
        }
    }
}
