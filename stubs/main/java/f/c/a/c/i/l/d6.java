// Stand-in for ML Kit vision-common telemetry (the task that sends one event), under the obfuscated name the app calls. Nothing is sent here.
package f.c.a.c.i.l;

public class d6 implements Runnable {
    public d6(f6 logger, g6 event, n4 name) {
    }

    @Override
    public void run() {
    }
}
