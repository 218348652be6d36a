/*
 * Choice screen that starts one of three flows: adding the device's own camera, discovering IP
 * cameras, or logging in to an existing account. Both camera paths pass REGISTER_ON_FINISH=true to
 * the next activity; the IP camera path also clears the shared camera buffer and sets
 * ADD_CAMERA_MODE to 1. The screen stays fullscreen with its action bar hidden and ignores back.
 * It never finishes itself and is left only by starting another activity.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class UseCaseActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    IpCameraRecorderApp.applyLanguage(this);
    setContentView(R.layout.activity_use_case);


    Button useInternalCameraButton = findViewById(R.id.useInternalCameraButton);
    useInternalCameraButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(UseCaseActivity.this, AddInternalCameraActivity.class);
        intent.putExtra("REGISTER_ON_FINISH", true);
        UseCaseActivity.this.startActivity(intent);
      }
    });

    Button useIpCamerasButton = findViewById(R.id.useIpCamerasButton);
    useIpCamerasButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cleared before starting discovery so the list begins from an empty shared buffer.
        IpCameraRecorderApp.cameraBuffer.clear();
        Intent intent = new Intent(UseCaseActivity.this, DiscoveredCameraListActivity.class);
        intent.putExtra("REGISTER_ON_FINISH", true);
        intent.putExtra("ADD_CAMERA_MODE", 1);
        UseCaseActivity.this.startActivity(intent);
      }
    });

    Button haveAccountButton = findViewById(R.id.haveAccountButton);
    haveAccountButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(UseCaseActivity.this, LoginActivity.class);
        UseCaseActivity.this.startActivity(intent);
      }
    });

  }

  @Override
  public void onResume() {
    super.onResume();

    LinearLayout layout = findViewById(R.id.parentLinearLayout);
    // Reapplied on each resume so the screen returns to fullscreen after other activities have
    // been shown.
    layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_LOW_PROFILE |
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

    getSupportActionBar().hide();
  }

  /**
   * Empty override: back is ignored, so one of the three buttons is the only way on.
   */
  @Override
  public void onBackPressed() {
  }
}
