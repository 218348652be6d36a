// Stand-in for the Facebook SDK's LoginButton: a click opens Facebook's login screen for a result (request code 64206);
// that result, handed to the callback manager, becomes the registered callback's success (the "access_token" extra, with
// "expires_in" seconds), cancel or error. d(callbackManager, callback) is registerCallback.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * A click starts an activity by the action com.facebook.LOGIN rather than running the Facebook
 * SDK's own login flow; the token is built straight from the result's extras, lasting 60 days
 * (5184000 s) when expires_in is absent.
 */
public class LoginButton extends Button {
    public static final int REQUEST_CODE = 64206;

    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(readPermissions));
                ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void d(f.b.g_2 callbackManager, final f.b.j_2<f.b.f0.v> callback) {
        ((f.b.e0.d_2) callbackManager).registerCallback(REQUEST_CODE, new f.b.e0.d_2.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra("access_token") == null) {
                    callback.onError(new Exception("Facebook login failed"));
                } else {
                    long expiresIn = data.getLongExtra("expires_in", 5184000L);
                    f.b.a_2 accessToken = new f.b.a_2(data.getStringExtra("access_token"), System.currentTimeMillis() + expiresIn * 1000L);
                    f.b.a_2.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new f.b.f0.v(accessToken));
                }
                return true;
            }
        });
    }
}
