// Stand-in for ML Kit's ExecutorSelector, under the obfuscated name the app calls: a.get() is ML Kit's background executor.
package f.c.c.a.c;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class d_2 {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "mlkit-background");
        thread.setDaemon(true);
        return thread;
    });

    public final Supplier<Executor> a = () -> BACKGROUND;
}
