/*
 * Shows the signed-in account as a QR code whose text is the session email and password joined by
 * a vertical bar, drawn at 60 percent of the shorter screen side. While on screen it reports GUI
 * state 1 through setGuiState, and state 0 once paused.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import qrcode.QrCodeEncoder;

public class QRCodeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.applyLanguage(this);
        setTitle(R.string.qr_code_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_qr_code);
        ImageView qrCodeImageView = findViewById(R.id.qrCodeImageView);
        WebApiMobileSession session = IpCameraRecorderApp.getWebApiSession();
        String qrCodeText = session.userEmail + "|" + session.userPassword;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int smallerDimension = Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels);
        // With a 1080 by 1920 display the shorter side is 1080 and the code size is 648 pixels;
        // the cast truncates any fraction.
        smallerDimension = (int) (smallerDimension * 0.6);
        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(qrCodeText, null, "TEXT_TYPE", smallerDimension);
        qrCodeImageView.setImageBitmap(qrCodeEncoder.encodeBitmap());

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        IpCameraRecorderApp.setGuiState(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the state is 1 only while this screen is in the foreground.
        IpCameraRecorderApp.setGuiState(1);
    }
}
