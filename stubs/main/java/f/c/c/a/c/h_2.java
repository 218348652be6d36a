// Stand-in for ML Kit's MlKitContext, under the obfuscated name the app calls: c() is getInstance(), a(Class) get(component).
package f.c.c.a.c;

public class h_2 {
    private static final h_2 INSTANCE = new h_2();
    private final f.c.c.b.a.d.d_2 barcodeComponent = new f.c.c.b.a.d.d_2();

    public static h_2 c() {
        return INSTANCE;
    }

    public <T> T a(Class<T> component) {
        return component.cast(barcodeComponent);
    }
}
