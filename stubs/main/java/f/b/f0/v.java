// Stand-in for the Facebook SDK's LoginResult, under the obfuscated name the app calls.
package f.b.f0;

public class v {
    private final f.b.a_2 accessToken;

    public v(f.b.a_2 accessToken) {
        this.accessToken = accessToken;
    }

    public f.b.a_2 getAccessToken() {
        return accessToken;
    }
}
