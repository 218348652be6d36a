// Stand-in for ML Kit's telemetry logger registry, under the obfuscated name the app calls: a(library) gives its logger.
package f.c.a.c.i.k;

public class u9 {
    public static k9 a(String library) {
        return new k9();
    }
}
