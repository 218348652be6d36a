// Stand-in for the Facebook SDK's AccessToken, under the obfuscated name the app calls: b() is the current token (set by a
// successful login), d() isExpired.
package f.b;

public class a_2 {
    private static a_2 current;

    private final String token;
    private final long expires;

    public a_2(String token, long expires) {
        this.token = token;
        this.expires = expires;
    }

    public static a_2 b() {
        return current;
    }

    public static void setCurrentAccessToken(a_2 accessToken) {
        current = accessToken;
    }

    public boolean d() {
        return System.currentTimeMillis() >= expires;
    }

    public String getToken() {
        return token;
    }
}
