// Stand-in for ML Kit's barcode scanner component (the factory of detector delegates and the executor selector), under the
// obfuscated name the app calls.
package f.c.c.b.a.d;

public class d_2 {
    public final Factory a = new Factory();
    public final f.c.c.a.c.d_2 b = new f.c.c.a.c.d_2();

    public static class Factory {
        /** The detector delegate for these options. */
        public Object b(Object options) {
            return new f_2();
        }
    }
}
