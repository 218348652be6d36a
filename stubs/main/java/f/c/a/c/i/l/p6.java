// Stand-in for ML Kit vision-common telemetry (the registry of its loggers), under the obfuscated name the app calls.
package f.c.a.c.i.l;

import java.util.Collections;
import java.util.List;

public class p6 {
    /** Libraries that also log to Clearcut: none here. */
    public static final List<String> b = Collections.emptyList();
    public static o6 a;
}
