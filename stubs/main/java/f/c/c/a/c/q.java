// Stand-in for ML Kit's direct executor (used for its telemetry), under the obfuscated name the app calls.
package f.c.c.a.c;

import java.util.concurrent.Executor;

public enum q implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
