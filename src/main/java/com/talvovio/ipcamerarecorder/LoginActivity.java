/*
 * Lets the user sign in by e-mail and password, by Google or Facebook, or by switching to the
 * QR-code screen, and then acts on the outcome. Each path starts a call on IpCameraRecorderApp,
 * registers this activity as a status listener and shows a dialog. onForegroundTaskFinished later
 * unregisters it, dismisses the dialog and reads the foreground error code. On success it may
 * start MainService and then restarts MainActivity; one specific code offers to create an account
 * from the stored OAuth details, and any other code is shown as an error. Provider results arrive
 * through onSignInSuccess or onSignInError, and Google's pass through onActivityResult first.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.login.widget.LoginButton;

import app.ui.SignInCallback;
import app.ui.SignStateListener;
import app.util.g_2;

public class LoginActivity extends AppCompatActivity implements SignInCallback, SignStateListener {

	/**
	 * Token, user id or e-mail and provider from the last successful provider sign-in, read back
	 * by the account-creation prompt in onForegroundTaskFinished and passed to
	 * webApiRegisterOAuth.
	 */
	public String authToken;
	public String userId;
	public int provider;

    /**
     * Assigned in onCreate after setContentView; the text watchers and the e-mail button read
     * these fields.
     */
    public EditText emailEditText;
    public EditText passwordEditText;
    public Button signInEmailButton;

	// E-mail sign-in is only possible with a valid address and a non-empty password
	public static void updateSignInButton(final LoginActivity activity, String email, String password) {
		// Called from both text watchers on every change; a well-formed address with an empty
		// password leaves the button disabled, and typing one password character then enables it.
		activity.signInEmailButton.setEnabled(!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches() && !password.isEmpty());
	}

	/**
	 * Runs when the web API call started by a sign-in path completes; the listener is removed
	 * first, so each registration handles one finished task, and the progress dialog is dismissed
	 * before any follow-up dialog appears.
	 */
	@Override
	public void onForegroundTaskFinished() {
		IpCameraRecorderApp.log(Log.DEBUG, TAG, "onForegroundTaskFinished - error code: " + IpCameraRecorderApp.currentWebApiStatus().foregroundErrorCode);

		IpCameraRecorderApp.removeStatusListener(this);
		IpCameraRecorderApp.dismissProgressDialog();

		int errorCode = IpCameraRecorderApp.currentWebApiStatus().foregroundErrorCode;
		// Code 101 is rewritten to 107, so both get the same handling and error text below.
		if (errorCode == 101) {
			errorCode = 107;
		}

		if (errorCode == 0) {
			// On success MainService is started only when the global config asks to run in the
			// background; MainActivity is restarted either way.
			if (IpCameraRecorderApp.globalConfig.runInBackground) {
				MainService.start(this, "");
			}

			MainActivity.restart(this);
		} else if (errorCode == 108) {
			// For code 108 the user is asked whether to create an account; Yes registers with the
			// stored OAuth fields and adds this listener again, so this method runs once more for
			// the registration result, while No only closes the dialog.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(
					getString(R.string.account_not_exists_create_new_one));

			alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					IpCameraRecorderApp.webApiRegisterOAuth(authToken, provider, userId);
					IpCameraRecorderApp.addStatusListener(LoginActivity.this);
					IpCameraRecorderApp.showMessageDialog(LoginActivity.this, getString(R.string.creating_an_account));
				}
			});

			alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			});

			// Skipped when the activity is finishing, so no dialog is attached to a window that is
			// going away.
			if (!isFinishing()) {
				alertDialogBuilder.create().show();
			}
		} else {
			// Any other nonzero code is shown as its error text with a single OK button.
			IpCameraRecorderApp.showAlertDialog(this, IpCameraRecorderApp.getErrorStr(errorCode), null, R.string.ok);
		}
	}

	@Override
	public void onSignedChanged(boolean in, boolean out) {
		IpCameraRecorderApp.log(Log.DEBUG, TAG, "onSignedChanged - in: " + in + ", out: " + out);
	}

	@Override
	public void onSignInError(boolean canceled, String errorMsg, int provider) {
		IpCameraRecorderApp.log(Log.DEBUG, TAG, "onFail - canceled: " + canceled + ", info: " + errorMsg + ", provider: " + provider);

		// The provider's message, when present, is appended on its own line under the generic
		// failure text.
		IpCameraRecorderApp.showAlertDialog(this, getString(R.string.failed_to_sign_in) + (errorMsg == null ? "" : "\n" + errorMsg), null, R.string.ok);
	}

	@Override
	public void onSignInSuccess(String authToken, String userIdOrEmail, int provider) {
		this.authToken = authToken; // needed in the case the user has to confirm account creation
		this.userId = userIdOrEmail;
		this.provider = provider;

		IpCameraRecorderApp.log(Log.DEBUG, TAG, "onSignIn, provider: " + provider);

		// The outcome of this login arrives later in onForegroundTaskFinished through the listener
		// added next.
		IpCameraRecorderApp.webApiLoginOAuth(authToken, provider, userIdOrEmail, true);
		IpCameraRecorderApp.addStatusListener(this);
		IpCameraRecorderApp.showProgressDialog(this, getString(R.string.logging_in), false, null);
	}

	private static final String TAG = "LoginActivity";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (IpCameraRecorderApp.facebookSignIn != null) {                                  // add the result to the Facebook sign in if initialized
			IpCameraRecorderApp.facebookSignIn.callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches the Google button's startActivityForResult call; the listener is
		// set just before handling so the outcome is delivered to this activity's callbacks.
		if (requestCode == 1) {
			IpCameraRecorderApp.googleSignIn.listener = LoginActivity.this;
			IpCameraRecorderApp.googleSignIn.handleSignInResult(g_2.a_2.p(data));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Builds the screen: applies the language before inflating the layout, enables the toolbar's
	 * up navigation, and wires the QR, e-mail, password-reset, Google and Facebook controls.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IpCameraRecorderApp.applyLanguage(this);

		setTitle(R.string.login_activity_title);

		setContentView(R.layout.activity_login);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		Button signInQRCodeButton = findViewById(R.id.signInQRCode);

		signInQRCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, LoginQRCodeActivity.class);
				startActivity(intent);
			}
		});

		signInEmailButton = findViewById(R.id.signInEmail);

		emailEditText = findViewById(R.id.emailEditText);
		passwordEditText = findViewById(R.id.passwordEditText);

		// Each watcher passes its own new text plus the other field's current text, so the button
		// state reflects both fields.
		emailEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				LoginActivity.updateSignInButton(LoginActivity.this, charSequence.toString(), passwordEditText.getText().toString());
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		passwordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				LoginActivity.updateSignInButton(LoginActivity.this, LoginActivity.this.emailEditText.getText().toString(), charSequence.toString());
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		signInEmailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Credentials are read at click time; the result comes back through
				// onForegroundTaskFinished via the listener added next.
				IpCameraRecorderApp.webApiLogin(emailEditText.getText().toString(), passwordEditText.getText().toString());
				IpCameraRecorderApp.addStatusListener(LoginActivity.this);
				IpCameraRecorderApp.showMessageDialog(LoginActivity.this, getString(R.string.logging_in));
			}
		});

        findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);

                alertDialogBuilder.setTitle(R.string.enter_email_to_reset_password);

                // The dialog carries its own input field, whose text is read only when OK is
                // pressed.
                final EditText text = new EditText(LoginActivity.this);
                text.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                alertDialogBuilder.setView(text);

                alertDialogBuilder
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String emailAddress = text.getText().toString();
                                // The confirmation is shown right after the reset request is
                                // issued, without registering a status listener or waiting for a
                                // result.
                                IpCameraRecorderApp.webApiResetPassword(emailAddress);
                                IpCameraRecorderApp.showAlertDialog(LoginActivity.this, getString(R.string.password_reset_link_sent) + " " + emailAddress, null, R.string.ok);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                if (!isFinishing()) {
                    alertDialogBuilder.show();
                }
            }
        });

        findViewById(R.id.signUpGoogle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Google sign-in is offered only when googleSignIn exists; otherwise the click
				// does nothing.
				if (IpCameraRecorderApp.googleSignIn != null) {
					Intent signInIntent = IpCameraRecorderApp.googleSignIn.client.c();
					// Request code 1 is what onActivityResult checks to route the result to
					// googleSignIn.
					startActivityForResult(signInIntent, 1);
				}
			}
		});

        LoginButton loginButton = findViewById(R.id.login_button);

		// The Facebook LoginButton is bound with this activity passed as the callback.
		IpCameraRecorderApp.facebookSignIn.bindLoginButton(loginButton, this);

		findViewById(R.id.signUpFacebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // The Facebook button tries facebookSignIn.signIn first; success is forwarded to
                // this activity's onSignInSuccess, while an error or cancel falls back to clicking
                // the bound LoginButton instead of showing an error.
                IpCameraRecorderApp.facebookSignIn.signIn(
                        new SignInCallback() {
                            @Override
                            public void onSignInSuccess(String authToken, String userId, int provider) {
                                LoginActivity.this.onSignInSuccess(authToken, userId, provider);
                            }

                            @Override
                            public void onSignInError(boolean canceled, String errorMsg, int provider) {
                                loginButton.performClick();
                            }
                        }
                );
            }
		});
	}

	@Override
	public boolean onSupportNavigateUp(){
		// Up navigation behaves like Back; returning true marks the event as handled.
		onBackPressed();
		return true;
	}
}
