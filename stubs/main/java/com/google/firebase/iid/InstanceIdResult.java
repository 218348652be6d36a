// Stand-in for Firebase Instance ID's InstanceIdResult: the push token of this install.
package com.google.firebase.iid;

public class InstanceIdResult {
    public final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }
}
