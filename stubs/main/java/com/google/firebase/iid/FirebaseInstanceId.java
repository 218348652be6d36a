// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), the holder of
// this install's push token. There is no Firebase server here: a token is made up once per
// install (or given by setToken), and deleteToken drops it so the next request makes a new one.
package com.google.firebase.iid;

import java.util.UUID;

import f.c.a.c.n.h_2;

public class FirebaseInstanceId {
    private String token;

    /** A test's (the "server's") choice of the next token. */
    public synchronized void setToken(String token) {
        this.token = token;
    }

    public synchronized void deleteToken() {
        token = null;
    }

    /** getInstanceId: completes with this install's id result, which carries the token. */
    public synchronized h_2<InstanceIdResult> h() {
        if (token == null)
            token = UUID.randomUUID().toString();
        h_2<InstanceIdResult> task = new h_2<>();
        task.setResult(new InstanceIdResult(token));
        return task;
    }
}
