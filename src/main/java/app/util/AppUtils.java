package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.talvovio.ipcamerarecorder.IpCamera;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.R;
import com.talvovio.ipcamerarecorder.WebApiMobileSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.core.date.util.DateUtils;
import app.ui.CredentialsDialogListener;
import app.ui.DialogCancelListener;
import app.ui.StorageInfo;

/**
 * Small helpers shared by the screens: day arithmetic and formatting, camera connection texts,
 * toasts, and the device queries (battery, storage volumes, log file, account, crash-report user).
 */
public class AppUtils extends DateUtils {

    protected AppUtils() {
    }

    /**
     * The device and account queries. They are the same static members as AppUtils's, reached
     * under this name too.
     */
    public static final class Preconditions extends AppUtils {
    }

    /**
     * Connection state of a camera's stream as text; 2 means the camera asks for a login.
     */
    public static String getConnectionStatusStr(Context context, int connectionState) {
        String[] states = context.getResources().getStringArray(R.array.connection_states);
        if (connectionState >= 0 && connectionState < states.length)
            return states[connectionState];
        return context.getString(R.string.camera_connection_error) + " (" + connectionState + ")";
    }

    public static String getConnectionErrorStr(Context context, int connectionState) {
        return context.getString(R.string.camera_connection_error) + ": " +
            getConnectionStatusStr(context, connectionState);
    }

    /**
     * Summary of a combined user/password preference: the user name and the password masked, or
     * "not set" when both are empty.
     */
    public static void setUserPassword(Preference preference, String user, String password) {
        if ((user == null || user.isEmpty()) && (password == null || password.isEmpty()))
            preference.setSummary(R.string.pref_summary_not_set);
        else
            preference.setSummary((user == null ? "" : user) + " / " +
                (password == null || password.isEmpty() ? "" : "******"));
    }

    /**
     * User/password dialog for a camera. OK stores the credentials (setCredentials) and refreshes
     * the preference summary; Cancel closes it.
     */
    public static void showConnectionDialog(Context context, IpCamera camera, Preference preference) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.camera_credentials_dialog, null);
        EditText loginName = dialogView.findViewById(R.id.login_name);
        EditText loginPassword = dialogView.findViewById(R.id.login_password);
        loginName.setText(camera.user);
        loginPassword.setText(camera.password);

        new AlertDialog.Builder(context)
            .setView(dialogView)
            .setTitle(camera.getCameraName(context))
            .setPositiveButton(R.string.ok,
                new CredentialsDialogListener(camera, loginName, loginPassword, preference))
            .setNegativeButton(R.string.cancel, new DialogCancelListener())
            .show();
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * E-mail of the signed-in web API account.
     */
    public static String getAccountEmail() {
        WebApiMobileSession session = IpCameraRecorderApp.getWebApiSession();
        return session.userEmail == null ? "" : session.userEmail;
    }

    /**
     * The crash reports name this device as their user.
     */
    public static void setSentryUser(String deviceId) {
        io.sentry.protocol.User user = new io.sentry.protocol.User();
        user.setId(deviceId);
        io.sentry.Sentry.setUser(user);
    }

    /**
     * Battery charge in percent, from the sticky ACTION_BATTERY_CHANGED broadcast; -1 if unknown.
     */
    public static int batteryLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null)
            return -1;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0)
            return -1;
        return level * 100 / scale;
    }

    public static boolean isPluggedIn(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * The app's private internal storage first, then its folder on each shared volume (internal
     * shared storage, SD cards, USB drives) with that volume's state.
     */
    public static List<StorageInfo> getStorageVolumes(Context context) {
        List<StorageInfo> volumes = new ArrayList<>();
        String privatePath = context.getFilesDir().getAbsolutePath();
        volumes.add(new StorageInfo(privatePath, privatePath, false, false, 0, true));

        int removableIndex = 0;
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null)
                continue;
            String state = Environment.getExternalStorageState(dir);
            if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
                continue;
            boolean removable = Environment.isExternalStorageRemovable(dir);
            if (removable)
                removableIndex++;
            volumes.add(new StorageInfo(dir.getAbsolutePath(), dir.getAbsolutePath(),
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state), removable, removableIndex, false));
        }
        return volumes;
    }

    /**
     * Path of a file holding the native log, shareable through the FileProvider. With refresh,
     * the current log is written to it first.
     */
    public static String getLogFilePath(Context context, boolean refresh) {
        File file = new File(context.getCacheDir(), "log.txt");
        if (refresh) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(IpCameraRecorderApp.getLog().getBytes("UTF-8"));
            } catch (IOException e) {
                IpCameraRecorderApp.log(android.util.Log.ERROR, "AppUtils", "getLogFilePath: " + e);
            }
        }
        return file.getAbsolutePath();
    }
}
