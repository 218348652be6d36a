// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. The platform delivers a
// push as an intent to the service: action com.google.android.c2dm.intent.RECEIVE with the
// message as extras reaches f(v) (onMessageReceived), action
// com.google.firebase.messaging.NEW_TOKEN with extra "token" reaches h(String) (onNewToken),
// and a "deleted_messages" message reaches e() (onDeletedMessages).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import f.c.b.t.v;

public class FirebaseMessagingService extends Service {

    public void e() {
    }

    public void f(v message) {
    }

    public void h(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                h(intent.getStringExtra("token"));
            } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
                Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                if ("deleted_messages".equals(extras.getString("message_type")))
                    e();
                else
                    f(new v(extras));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
