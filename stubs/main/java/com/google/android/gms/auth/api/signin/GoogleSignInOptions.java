// Stand-in for Google sign-in's GoogleSignInOptions, with the obfuscated member names the app calls: p DEFAULT_SIGN_IN,
// scopes l (email), m (openid), n (games-lite), o (games); b scopes, c account, e/f_3 flags, g server client id,
// h hosted domain, i extensions, j log-session id; K(list) the extensions by type.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleSignInOptions {
    public static final Scope l = new Scope("email");
    public static final Scope m = new Scope("openid");
    public static final Scope n = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope o = new Scope("https://www.googleapis.com/auth/games");
    public static final GoogleSignInOptions p = new GoogleSignInOptions(3, new ArrayList<>(), null, false, false, false,
            null, null, new HashMap<>(), null);

    public final ArrayList<Scope> b;
    public final Account c;
    public final boolean e;
    public final boolean f_3;
    public final String g;
    public final String h;
    public final ArrayList<f.c.a.c.b.a.d.c.a_2> i;
    public final String j;

    public GoogleSignInOptions(int version, ArrayList<Scope> scopes, Account account, boolean idTokenRequested,
                               boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken, String serverClientId,
                               String hostedDomain, Map<Integer, f.c.a.c.b.a.d.c.a_2> extensions, String logSessionId) {
        this.b = scopes;
        this.c = account;
        this.e = serverAuthCodeRequested;
        this.f_3 = forceCodeForRefreshToken;
        this.g = serverClientId;
        this.h = hostedDomain;
        this.i = new ArrayList<>(extensions.values());
        this.j = logSessionId;
    }

    public static Map<Integer, f.c.a.c.b.a.d.c.a_2> K(List<f.c.a.c.b.a.d.c.a_2> extensions) {
        Map<Integer, f.c.a.c.b.a.d.c.a_2> map = new HashMap<>();
        if (extensions != null) {
            for (f.c.a.c.b.a.d.c.a_2 extension : extensions)
                map.put(extension.a, extension);
        }
        return map;
    }
}
