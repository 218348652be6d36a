// Stand-in for the Facebook SDK's CallbackManagerImpl, under the obfuscated name: activity results are handed to the
// callback registered for their request code.
package f.b.e0;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class d_2 implements f.b.g_2 {
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
