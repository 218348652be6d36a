// Stand-in for the Play services Tasks API: TaskExecutors (obfuscated f.c.a.c.n.j_2);
// a = MAIN_THREAD, which posts to the main looper.
package f.c.a.c.n;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class j_2 {
    public static final Executor a = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    private j_2() {
    }
}
