// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (a() = getInstance(); c = its
// FirebaseInstanceId, the token holder).
package com.google.firebase.messaging;

import com.google.firebase.iid.FirebaseInstanceId;

import f.c.a.c.n.h_2;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public final FirebaseInstanceId c = new FirebaseInstanceId();

    public static FirebaseMessaging a() {
        return instance;
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public h_2<Void> deleteToken() {
        c.deleteToken();
        h_2<Void> task = new h_2<>();
        task.setResult(null);
        return task;
    }
}
