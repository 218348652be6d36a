/*
 * Shows the terms with tappable policy links and records acceptance. Agreeing sets termsAccepted
 * on the shared config and passes it to setGlobalConfig. It then goes to NewUserActivity when
 * systemState.firstRun is set, or to SignInUpActivity otherwise, and finishes itself so it does
 * not stay in the back stack. Once terms are accepted the screen closes itself on resume, and back
 * is ignored, so agreeing is the only way forward.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

public class WelcomeActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    IpCameraRecorderApp.applyLanguage(this);
    setContentView(R.layout.activity_welcome);

    Button agreeButton = findViewById(R.id.agreeAndContinueButton);
    agreeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GlobalConfig globalConfig = IpCameraRecorderApp.globalConfig;
        globalConfig.termsAccepted = true;
        IpCameraRecorderApp.setGlobalConfig(globalConfig);

        if (IpCameraRecorderApp.systemState.firstRun) {
          Intent intent = new Intent(WelcomeActivity.this, NewUserActivity.class);
          WelcomeActivity.this.startActivity(intent);
        }
        else {
          Intent intent = new Intent(WelcomeActivity.this, SignInUpActivity.class);
          WelcomeActivity.this.startActivity(intent);
        }
        // Finishing after startActivity keeps this screen out of the back stack behind the next
        // one.
        WelcomeActivity.this.finish();
      }
    });

    TextView policyTextView = findViewById(R.id.policyTextView);
    // The accept_policy string is parsed as HTML, and LinkMovementMethod makes its links respond
    // to taps.
    policyTextView.setText(Html.fromHtml(getString(R.string.accept_policy)));
    policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public void onResume() {
    super.onResume();

    if (IpCameraRecorderApp.globalConfig.termsAccepted) {
      // finish() only schedules the close, so the fullscreen setup below still runs before the
      // activity goes away.
      finish();
    }

    ConstraintLayout layout = findViewById(R.id.welcomeFrameLayout);
    layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_LOW_PROFILE |
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

    getSupportActionBar().hide();
  }

  @Override
  public void onBackPressed() {
  }
}
