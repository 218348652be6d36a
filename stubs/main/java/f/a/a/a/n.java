// Stand-in for the Play Billing library's connection to the Play Store's billing service (obfuscated f.a.a.a.n).
package f.a.a.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class n implements ServiceConnection {
    private final b client;
    private final c_2 listener;

    public n(b client, c_2 listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A current Play Store supports every feature the library asks about.
        client.i = client.j = client.l = client.m = client.o = client.p = client.q = true;
        client.a = 2;
        listener.a(o.i);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.a = 0;
    }
}
