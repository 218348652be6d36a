// Stand-in for Firebase Cloud Messaging's RemoteMessage (obfuscated f.c.b.t.v): a = the raw
// extras of the delivered intent, b = the data map (built by the receiver when null),
// I() = the notification part (a title, b body, c image URL) when the message carries one.
package f.c.b.t;

import android.os.Bundle;

import java.util.Map;

public class v {
    public final Bundle a;
    public Map<String, String> b;

    public v(Bundle bundle) {
        this.a = bundle;
    }

    public static class Notification {
        public final String a;
        public final String b;
        public final String c;

        Notification(String title, String body, String imageUrl) {
            this.a = title;
            this.b = body;
            this.c = imageUrl;
        }
    }

    /** getNotification: present when the message has a notification title or body. */
    public Notification I() {
        String title = a.getString("gcm.notification.title");
        String body = a.getString("gcm.notification.body");
        if (title == null && body == null)
            return null;
        return new Notification(title, body, a.getString("gcm.notification.image"));
    }
}
