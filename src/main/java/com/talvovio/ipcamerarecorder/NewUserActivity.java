/*
 * Entry screen for a user without an account: one button moves on to use-case setup and closes
 * this screen, another opens login on top of it. When the shared system state names a pairing
 * device, onCreate also asks whether to use that device. On yes, a pairing GUI state of 1 with a
 * stored email starts a web API login at once with the stored credentials, while other cases open
 * the QR-code or manual login screen. A login started here reports back through
 * onForegroundTaskFinished, which unregisters this activity again.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.SignStateListener;

/**
 * Implements SignStateListener so that a pairing login begun here can call back
 * onForegroundTaskFinished; sign-state changes themselves are not used.
 */
public class NewUserActivity extends AppCompatActivity implements SignStateListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.applyLanguage(this);
        setContentView(R.layout.activity_new_user);
        Button newUserButton = findViewById(R.id.newUserButton);
        newUserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent =  new Intent(NewUserActivity.this, UseCaseActivity.class);
                startActivity(intent);
                // finish() drops this screen from the back stack, so leaving the use-case screen
                // does not return here; the login button below keeps this screen underneath
                // instead.
                finish();
            }
        });
        Button haveAccountButton = findViewById(R.id.haveAccountButton);
        haveAccountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(NewUserActivity.this, LoginActivity.class));
            }
        });
        // pairingDeviceName must be non-null; an empty name means there is no pairing device, and
        // then no dialog is shown.
        if (!IpCameraRecorderApp.getSystemState().pairingDeviceName.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NewUserActivity.this);
            builder.setTitle(IpCameraRecorderApp.getSystemState().pairingDeviceName);
            builder.setMessage(R.string.discovered_other_phone);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Three outcomes: GUI state 1 with a non-empty email logs in directly, state 1
                    // without an email opens QR-code login, and any other state opens the manual
                    // login screen.
                    if (IpCameraRecorderApp.getSystemState().pairingDeviceGuiState == 1) {
                        if (!IpCameraRecorderApp.getSystemState().pairingDeviceUserEmail.isEmpty()) {
                            IpCameraRecorderApp.webApiLogin(IpCameraRecorderApp.getSystemState().pairingDeviceUserEmail, IpCameraRecorderApp.getSystemState().pairingDeviceUserPassword);
                            // The listener is removed again in onForegroundTaskFinished, so each
                            // login started here adds it afresh.
                            IpCameraRecorderApp.addStatusListener(NewUserActivity.this);
                            IpCameraRecorderApp.showProgressDialog(NewUserActivity.this, getString(R.string.logging_in), false, null);
                        } else {
                            startActivity(new Intent(NewUserActivity.this, LoginQRCodeActivity.class));
                        }
                    } else {
                        startActivity(new Intent(NewUserActivity.this, LoginActivity.class));
                    }
                }
            });
            // Choosing no only closes the dialog and leaves this screen as it is.
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }
    }

    /**
     * The pairing login's result, as in LoginActivity: the progress closes, then the main screen
     * opens or the error is shown.
     */
    @Override
    public void onForegroundTaskFinished() {
        IpCameraRecorderApp.removeStatusListener(this);
        IpCameraRecorderApp.dismissProgressDialog();
        int errorCode = IpCameraRecorderApp.currentWebApiStatus().foregroundErrorCode;
        if (errorCode == 0) {
            // The background service starts only when runInBackground is set, and before the main
            // screen is restarted.
            if (IpCameraRecorderApp.globalConfig.runInBackground)
                MainService.start(this, "");
            MainActivity.restart(this);
        } else
            IpCameraRecorderApp.showAlertDialog(this, IpCameraRecorderApp.getErrorStr(errorCode), null, R.string.ok);
    }

    @Override
    public void onSignedChanged(boolean signedIn, boolean signedOut) {
    }

    @Override
    public void onResume() {
        super.onResume();
        ConstraintLayout layout = findViewById(R.id.newUserLayout);
        // Immersive sticky mode hides the status and navigation bars. It is set on each resume so
        // the bars are hidden again after returning from another screen, and the action bar, which
        // must exist here, is hidden with them.
        layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        getSupportActionBar().hide();
    }

    @Override
    public void onBackPressed() {
        // back button is ignored on this screen
    }
}
