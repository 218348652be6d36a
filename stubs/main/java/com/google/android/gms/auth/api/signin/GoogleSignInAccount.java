// Stand-in for Google sign-in's GoogleSignInAccount: I() e-mail, J() account id, K() id token. A test supplies the account
// in the sign-in result Intent under "googleSignInAccount".
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String id, String email, String idToken) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
    }

    public String I() {
        return email;
    }

    public String J() {
        return id;
    }

    public String K() {
        return idToken;
    }
}
