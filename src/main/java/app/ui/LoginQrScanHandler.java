/*
 * Takes a list of scan results, collects each item's string value and, when there is exactly one,
 * tries a web login with it. A valid value starts the login, registers the QR activity for status
 * updates, swaps any progress dialog for a logging-in one and sets scanInProgress.
 */
package app.ui;

import android.util.Log;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.LoginQRCodeActivity;
import com.talvovio.ipcamerarecorder.R;

import java.util.ArrayList;
import java.util.List;

public class LoginQrScanHandler implements f.c.a.c.n.f_2 {
	public final LoginQrState state;

	public LoginQrScanHandler(LoginQrState state) {
		this.state = state;
	}

	@Override
	public void b(Object o) {
		// Task completed successfully
		List<f.c.c.b.a.a_2> barcodes = (List<f.c.c.b.a.a_2>)o;

		if (!barcodes.isEmpty()) {
			ArrayList<String> barcodeValues = new ArrayList<String>();

			for(f.c.c.b.a.a_2 barcode: barcodes) {
				barcodeValues.add(barcode.a.zzc());
			}

			if (this.state.view != null) {
				LoginQRCodeActivity view = (LoginQRCodeActivity)this.state.view;
				IpCameraRecorderApp.log(Log.DEBUG, "LoginQRCodeActivity", "onQRCodeSuccess: " + barcodeValues.size());
				// Several values at once are logged by count and otherwise ignored.
				if (barcodeValues.size() == 1) {
					String barcodeValue = barcodeValues.get(0);
					// Expected format: "<email>|<password>"
					String[] barcodeValueParts = barcodeValue.split("\\|");

					// A value with a second '|' splits into three parts and is dropped, as is one
					// whose first part has no '@'.
					if (barcodeValueParts.length == 2 && barcodeValueParts[0].contains("@")) {
						IpCameraRecorderApp.webApiLogin(barcodeValueParts[0], barcodeValueParts[1]);
						IpCameraRecorderApp.addStatusListener(view);
						IpCameraRecorderApp.dismissProgressDialog();
						IpCameraRecorderApp.showProgressDialog(view, view.getString(R.string.logging_in), false, null);
						view.scanInProgress = true;
					}
				}
			}
		}

		// Cleared after every result, whether or not it led to a login.
		this.state.busy = false;
	}
}
