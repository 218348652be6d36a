/*
 * Entry screen for account choices: register, log in, log in by QR code, or, when local recording
 * is available, continue without an account by finishing. onResume keeps the screen only while the
 * user is not signed in or the IGNORE_SING_IN extra is set; otherwise it finishes, so coming back
 * here after a successful sign-in closes it. While shown it runs fullscreen with no action bar,
 * and back does nothing.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

public class SignInUpActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    IpCameraRecorderApp.applyLanguage(this);

    setContentView(R.layout.activity_sign_in_up);

    Button registerButton = findViewById(R.id.registerButton);
    registerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SignInUpActivity.this, RegisterActivity.class);
        SignInUpActivity.this.startActivity(intent);
      }
    });

    Button loginButton = findViewById(R.id.loginButton);
    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SignInUpActivity.this, LoginActivity.class);
        SignInUpActivity.this.startActivity(intent);
      }
    });

    Button loginQRCodeButton = findViewById(R.id.loginQRCodeButton);
    loginQRCodeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SignInUpActivity.this, LoginQRCodeActivity.class);
        SignInUpActivity.this.startActivity(intent);
      }
    });

    Button tryWithoutAccountButton = findViewById(R.id.tryWithoutAccountButton);
    // Hidden when local recording is off, leaving only the account options.
    if (!IpCameraRecorderApp.currentWebApiStatus().localRecording) {
      tryWithoutAccountButton.setVisibility(View.GONE);
    }
    tryWithoutAccountButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Finishing returns to whichever activity launched this one; no state is changed.
        SignInUpActivity.this.finish();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();

    // Checked on every resume, including when the login or register activities return here.
    if (getIntent().getBooleanExtra("IGNORE_SING_IN", false) || !IpCameraRecorderApp.currentWebApiStatus().signedIn) {
      ConstraintLayout layout = findViewById(R.id.signInUpLayout);
      layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
          View.SYSTEM_UI_FLAG_LOW_PROFILE |
          View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
          View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

      getSupportActionBar().hide();
    } else {
      finish();
    }
  }

  /**
   * Empty override: back is ignored, so the screen is left only through its buttons or the sign-in
   * check in onResume.
   */
  @Override
  public void onBackPressed() {
  }

}
