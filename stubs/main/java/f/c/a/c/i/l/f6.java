// Stand-in for ML Kit vision-common telemetry (a logger), under the obfuscated name the app calls: h holds when each event was last logged.
package f.c.a.c.i.l;

import java.util.HashMap;
import java.util.Map;

public class f6 {
    public final Map<n4, Long> h = new HashMap<>();
}
