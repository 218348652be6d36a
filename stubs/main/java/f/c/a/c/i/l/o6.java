// Stand-in for ML Kit vision-common telemetry (the lazily built loggers, one per library), under the obfuscated name the app calls.
package f.c.a.c.i.l;

import java.util.HashMap;
import java.util.Map;

public class o6 {
    private final Map<String, f6> loggers = new HashMap<>();

    public Object b(Object options) {
        String library = ((y5) options).a;
        f6 logger = loggers.get(library);
        if (logger == null) {
            logger = new f6();
            loggers.put(library, logger);
        }
        return logger;
    }
}
