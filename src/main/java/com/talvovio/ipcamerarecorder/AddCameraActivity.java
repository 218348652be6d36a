package com.talvovio.ipcamerarecorder;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.AddCameraFragment;

/**
 * Chooser for adding a camera: hosts AddCameraFragment, which reads this activity's intent
 * (NO_UUID_SEARCH_BUTTON) and finishes it when it opens the discovered-camera list.
 */
public class AddCameraActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.applyLanguage(this);
        setTitle(R.string.add_camera_title);
        setContentView(R.layout.activity_add_camera);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.add_camera_container, new AddCameraFragment()).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
