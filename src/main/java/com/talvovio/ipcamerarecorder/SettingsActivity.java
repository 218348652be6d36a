/*
 * Shows the settings screen and writes each change straight into the shared
 * IpCameraRecorderApp.globalConfig, then passes that same object to setGlobalConfig.
 * SettingsActivity hosts SettingsFragment, which inflates the preference XML and removes the
 * service category for non-service users. It also removes the archive category when local
 * recording is off, then seeds every remaining control from the config. Each change listener edits
 * the config and returns true to accept the value or false to reject it. A language change
 * restarts this activity with a languageWasChanged extra, and leaving it with that extra
 * relaunches MainActivity in a cleared task.
 */
package com.talvovio.ipcamerarecorder;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import app.util.AppUtils;
import app.ui.StorageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {

  /**
   * Public reference to the fragment built in onCreate; it is replaced each time the activity is
   * recreated.
   */
  public SettingsFragment settingsFragment;

  @Override
  public void onBackPressed() {
    // finish() only marks this activity as finishing, so the code below still runs. When the
    // language listener started this instance, MainActivity is launched with NEW_TASK|CLEAR_TASK,
    // which drops every earlier activity so the app restarts from a newly created MainActivity.
    finish();
    if (getIntent().getBooleanExtra("languageWasChanged", false)) {
      Intent intent = new Intent(this, MainActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Called before setTitle and setContentView, so whatever it changes on this context is in
    // place before any string or layout is resolved.
    IpCameraRecorderApp.applyLanguage(this);
    setTitle(R.string.title_activity_settings);

    settingsFragment = new SettingsFragment();

    setContentView(R.layout.settings_activity);

    // The fragment fills the R.id.settings container of the layout set just above, so
    // setContentView must come first.
    getSupportFragmentManager().
        beginTransaction().
        replace(R.id.settings, settingsFragment).
        commit();

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // The Up arrow shares the back path, so the language-restart check also runs from the action
    // bar.
    onBackPressed();
    return true;
  }

  public static class SettingsFragment extends PreferenceFragmentCompat {
    public EditTextPreference archiveDayCntPreference;
    public EditTextPreference archiveFreeMBPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      // Inflates root_preferences; every findPreference below expects its key to exist in that
      // XML.
      setPreferencesFromResource(R.xml.root_preferences, rootKey);

      // All listeners capture this one config object, so each change edits shared state before it
      // is handed to setGlobalConfig.
      final GlobalConfig globalConfig = IpCameraRecorderApp.globalConfig;

      // Only service users keep the API server choice; for everyone else the whole
      // preference_service category is removed.
      if (IpCameraRecorderApp.getWebApiSession().serviceUser) {
        final ListPreference apiServerPreference = findPreference("apiServer");
        // ListPreference values are strings, so the integer server index is shown as its decimal
        // text and parsed back in the listener.
        apiServerPreference.setValue(Integer.toString(globalConfig.apiServer));
        apiServerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue) {
            globalConfig.apiServer = Integer.parseInt(((String) newValue));
            IpCameraRecorderApp.setGlobalConfig(globalConfig);
            IpCameraRecorderApp.log(Log.DEBUG, "SettingsFragment", "API server changed to: " + globalConfig.apiServer);

            // The new API server only takes effect after the app restarts
            IpCameraRecorderApp.showAlertDialog(getActivity(),
                "Change API server requires restart app",
                new IpCameraRecorderApp.ResultCallback() {
                  @Override
                  public void onResult(int state) {
                    // finishAndRemoveTask exists only from Lollipop on, so older versions just
                    // finish; System.exit(0) then ends the whole process whatever state the
                    // callback reports.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                      getActivity().finishAndRemoveTask();
                    } else {
                      getActivity().finish();
                    }
                    System.exit(0);
                  }
                }, R.string.ok);
            return true;
          }
        });
      } else {
        final PreferenceScreen preferenceScreen = findPreference("preference_screen");
        final PreferenceCategory preferenceServiceCategory = findPreference("preference_service");
        preferenceScreen.removePreference(preferenceServiceCategory);
      }

      final ListPreference languagePreference = findPreference("language");
      // An empty language means none chosen yet; the device language code, for example "en", is
      // shown instead, set on the shared config but not passed to setGlobalConfig here.
      if (globalConfig.language.isEmpty()) {
        globalConfig.language = Locale.getDefault().getLanguage();
      }
      languagePreference.setValue(globalConfig.language);
      languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          globalConfig.language = (String) newValue;
          IpCameraRecorderApp.setGlobalConfig(globalConfig);
          IpCameraRecorderApp.log(Log.DEBUG, "SettingsFragment", "Language changed to: " + globalConfig.language);
          IpCameraRecorderApp.applyLanguage(IpCameraRecorderApp.getAppContext());
          // Finishing and restarting with the same intent, now carrying languageWasChanged,
          // rebuilds the settings screen under the new language; that flag later tells
          // onBackPressed to restart MainActivity.
          getActivity().finish();

          Intent intent = getActivity().getIntent();
          intent.putExtra("languageWasChanged", true);
          startActivity(intent);

          return true;
        }
      });

      final SwitchPreference runInBackgroundPreference = findPreference("runInBackground");
      runInBackgroundPreference.setChecked(globalConfig.runInBackground);

      runInBackgroundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          globalConfig.runInBackground = (Boolean) newValue;
          IpCameraRecorderApp.setGlobalConfig(globalConfig);

          // Start on boot only while running in background is enabled
          Context context = getContext();
          // Toggles BootCompletedReceiver through PackageManager; DONT_KILL_APP keeps the change
          // from killing the running process.
          ComponentName componentName = new ComponentName(context, BootCompletedReceiver.class);
          PackageManager packageManager = context.getPackageManager();
          packageManager.setComponentEnabledSetting(componentName,
              globalConfig.runInBackground ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
              PackageManager.DONT_KILL_APP);

          // The service is started or stopped immediately, so the switch takes effect without an
          // app restart.
          if (globalConfig.runInBackground) {
            MainService.start(SettingsFragment.this.getContext(), "");
          } else {
            Context serviceContext = SettingsFragment.this.getContext();
            IpCameraRecorderApp.log(Log.DEBUG, "MainService", "stop");
            serviceContext.stopService(new Intent(serviceContext, MainService.class));
          }
          return true;
        }
      });

      // Without local recording the archive category is removed and nothing below runs, so
      // archiveDayCntPreference and archiveFreeMBPreference stay null.
      if (!IpCameraRecorderApp.currentWebApiStatus().localRecording) {
        final PreferenceScreen preferenceScreen = findPreference("preference_screen");
        final PreferenceCategory preferenceArchiveCategory = findPreference("preference_archive");
        preferenceScreen.removePreference(preferenceArchiveCategory);
      }
      else {
        final ListPreference archiveLocationPreference = findPreference("archiveLocation");

        // Builds two index-aligned lists: entries hold display labels, and entryValues hold the
        // volume name that becomes globalConfig.archivePath.
        List<StorageInfo> storageList = AppUtils.Preconditions.getStorageVolumes(this.getContext());
        List<CharSequence> entries = new ArrayList<>();
        List<CharSequence> entryValues = new ArrayList<>();

        for (int i = 0; i < storageList.size(); ++i) {
          StorageInfo storageInfo = storageList.get(i);
          IpCameraRecorderApp.log(Log.DEBUG, "SettingsFragment", storageInfo.describe(getContext()) + ": " + storageInfo.name);

          // Read-only and internal-private volumes are skipped, so neither can be chosen as an
          // archive location.
          if (!storageInfo.readOnly && !storageInfo.internalPrivate) {

            // Falls back to the volume name when no path is known; the free-space check uses
            // whichever one is picked.
            String storagePath = storageInfo.path != null ? storageInfo.path : storageInfo.name;

            int freeSpaceMB = 0;
            File file = new File(storagePath);
            // A path that does not exist reports 0 MB without calling StatFs.
            if (file.exists()) {
              StatFs statFs = new StatFs(storagePath);
              // Long multiplication keeps the product from overflowing int before the division by
              // 1 MiB. For example, 4096-byte blocks × 262144 available = 1073741824 bytes = 1024
              // MB.
              freeSpaceMB = (int) ((long) statFs.getBlockSize() * (long) statFs.getAvailableBlocks() / (long) (1024 * 1024));
            }
            // Below 1000 MB whole megabytes are shown; otherwise the value is divided by 1000, so
            // 1024 MB reads "1.0 GB" and 999 MB reads "999 MB".
            String freeSpaceStr = freeSpaceMB < 1000 ? freeSpaceMB + " MB" : String.format("%.1f GB", (double) freeSpaceMB / 1000.0);


            entries.add(storageInfo.describe(getContext()) + " (" + freeSpaceStr + " " + getResources().getString(R.string.free_space) + ")");
            entryValues.add(storageInfo.name);
          }
        }

        // With no writable volume the list is disabled rather than shown empty; the change
        // listener is still attached below.
        if (entries.size() > 0) {
          archiveLocationPreference.setEntries(entries.toArray(new CharSequence[entries.size()]));
          archiveLocationPreference.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
          // Selects the saved archive path, which matches an entry only if it equals one of the
          // volume names.
          archiveLocationPreference.setValue(globalConfig.archivePath);
        }
        else {
          archiveLocationPreference.setEnabled(false);
        }

        archiveLocationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue) {
            String newArchivePath = newValue.toString();
            // Saves only when the chosen volume differs, so picking the current one writes
            // nothing.
            if (!newArchivePath.equals(globalConfig.archivePath)) {
              globalConfig.archivePath = newArchivePath;
              IpCameraRecorderApp.setGlobalConfig(globalConfig);
            }
            return true;
          }
        });


        archiveDayCntPreference = findPreference("dayCnt");
        archiveFreeMBPreference = findPreference("freeMB");
        // EditTextPreference holds text, so the integer limits are shown as strings and parsed
        // back on change.
        archiveDayCntPreference.setText(Integer.toString(globalConfig.archiveDayCnt));
        archiveFreeMBPreference.setText(Integer.toString(globalConfig.archiveFreeMB));

        archiveDayCntPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
          @Override
          public void onBindEditText(@NonNull EditText editText) {
            // Requests a numeric input type, so the text reaching parseInt in the listener is
            // expected to be digits.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
          }
        });
        archiveDayCntPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue) {
            String dayCountStr = (String) newValue;
            // Returning false rejects the change, so the previous text and config value stay as
            // they were.
            if (dayCountStr.isEmpty()) {
              return false;
            }
            globalConfig.archiveDayCnt = Integer.parseInt(dayCountStr);
            IpCameraRecorderApp.setGlobalConfig(globalConfig);
            return true;
          }
        });

        archiveFreeMBPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
          @Override
          public void onBindEditText(@NonNull EditText editText) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
          }
        });
        archiveFreeMBPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue) {
            String sizeStr = (String) newValue;
            // Same rule as the day count: empty text is refused; otherwise the parsed number
            // becomes archiveFreeMB.
            if (sizeStr.isEmpty()) {
              return false;
            }
            globalConfig.archiveFreeMB = Integer.parseInt(sizeStr);
            IpCameraRecorderApp.setGlobalConfig(globalConfig);
            return true;
          }
        });

        Preference clearArchivePreference = findPreference("clearArchive");
        clearArchivePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference preference) {

            // Asks for confirmation before removeArchive. Because of setCancelable(false), back or
            // an outside tap cannot dismiss the dialog, so the user must choose yes or no.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder
                .setTitle(R.string.clear_archive_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    IpCameraRecorderApp.removeArchive();
                  }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                  // "No" only closes the dialog; AlertDialog dismisses itself after a button
                  // listener runs.
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {

                  }
                })
                .setCancelable(false);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Returning true marks the click as handled.
            return  true;
          }
        });
      }
    }

  }
}
