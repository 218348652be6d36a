/*
 * Shows the native log text in an editable field scrolled to its end, under a toolbar whose up
 * button acts as back.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class LogActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        EditText editText = findViewById(R.id.logEditText);

        editText.setText(IpCameraRecorderApp.getLog());
        final ScrollView scrollView = findViewById(R.id.scrollView);
        // The scroll is posted so it runs after the view is laid out, when the scroll range covers
        // the whole log text.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes this screen through the back handling instead of starting a parent
        // activity.
        onBackPressed();
        return true;
    }
}
