// Stand-in for the Facebook SDK's GraphRequest, under the obfuscated names the app calls: m(token, callback) is
// newMeRequest, w(Bundle) setParameters, e() executeAsync. The Graph API's answer for the signed-in user is the
// profile a test puts in users under the access token; the callback runs on the main thread.
package f.b;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class n {
    public interface e_2 {
        void onCompleted(JSONObject user);
    }

    /** The Graph API's users, by access token. */
    public static final Map<String, JSONObject> users = new HashMap<>();

    private final a_2 accessToken;
    private final e_2 callback;

    private n(a_2 accessToken, e_2 callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static n m(a_2 accessToken, e_2 callback) {
        return new n(accessToken, callback);
    }

    /** setParameters: the fields asked for; the stored profile is answered whole. */
    public void w(Bundle parameters) {
    }

    public void e() {
        final JSONObject user = users.get(accessToken.getToken());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(user);
            }
        });
    }
}
